package com.obrara.mhm.view;

import com.obrara.mhm.filter.CurvesPoint;

import java.util.List;

/**
 * Told by CurveGraphView when the user has finished changing the curve of a channel.
 */
public interface CurveChangeListener {
    /**
     * The list is the whole curve of the channel given.
     */
    void onCurveChanged(List<CurvesPoint> curve, int channel);
}
