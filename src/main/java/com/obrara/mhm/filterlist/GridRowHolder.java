/*
 * Holds the views of one of the three cells in a FilterGridAdapter row, found once in createHolder
 * and reused by bindCell on recycling.
 */
package com.obrara.mhm.filterlist;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.ImageRatioLayout;

public class GridRowHolder {
	RelativeLayout gridRow;
    ImageRatioLayout previewLayout;
    ImageFilteringView filteringView;
    TextView title;
	final FilterGridAdapter adapter;
	public GridRowHolder(final FilterGridAdapter adapter) {
		this.adapter = adapter;
	}
}
