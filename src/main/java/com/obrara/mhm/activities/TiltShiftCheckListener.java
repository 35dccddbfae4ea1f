package com.obrara.mhm.activities;

import android.widget.CompoundButton;

/**
 * The checked state is stored as direction 1 or 0 on the tilt shape, then the effect is reapplied.
 */
class TiltShiftCheckListener implements CompoundButton.OnCheckedChangeListener {

	final TiltShiftActivity activity;
	
	TiltShiftCheckListener(TiltShiftActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.tiltShiftView.getTiltShape().direction = (isChecked)? 1 : 0;
    	activity.applyTiltShift();
	}

}
