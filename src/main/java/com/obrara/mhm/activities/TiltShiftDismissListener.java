/*
 * Tilt shift help tap handler: every tap hides the general help layout. A tap on the circle or
 * rectangle help layout also hides that layout and detaches this listener from it.
 */
package com.obrara.mhm.activities;

import android.view.View;

class TiltShiftDismissListener implements View.OnClickListener {

	final TiltShiftActivity activity;
	
	TiltShiftDismissListener(TiltShiftActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.helpLayout.setVisibility(View.GONE);
		if (v.equals(activity.circleHelpLayout)) {
			activity.circleHelpLayout.setVisibility(View.GONE);
			activity.circleHelpLayout.setOnClickListener(null);
		} else if (v.equals(activity.rectangleHelpLayout)) {
			activity.rectangleHelpLayout.setVisibility(View.GONE);
			activity.rectangleHelpLayout.setOnClickListener(null);
		}
	}
}
