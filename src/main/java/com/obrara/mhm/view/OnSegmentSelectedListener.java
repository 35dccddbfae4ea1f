/*
 * Callback told which segment id was picked and on which view.
 */
package com.obrara.mhm.view;

import android.view.View;

public interface OnSegmentSelectedListener {
	void onSegmentSelected(View view, int id);
}
