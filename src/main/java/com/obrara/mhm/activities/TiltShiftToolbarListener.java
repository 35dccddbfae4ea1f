/*
 * Toolbar callbacks for tilt shift: the function button saves the tilt settings, the previous
 * button ends the screen with RESULT_CANCELED, and title taps do nothing.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class TiltShiftToolbarListener implements SpinnerHeaderListener {

	final TiltShiftActivity activity;
	
	TiltShiftToolbarListener(TiltShiftActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFunctionButtonClick(View v) {
		activity.saveTiltSettings();
	}

	@Override
	public void onPreviousButtonClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	@Override
	public void onTitleTextClick(View v) {
	}
}
