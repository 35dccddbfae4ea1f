/*
 * Slider handler for tilt shift: while the user drags, only the view's spacing follows the
 * progress, and the effect is recomputed once when the touch ends.
 */
package com.obrara.mhm.activities;

import android.widget.SeekBar;

class TiltShiftSeekListener implements SeekBar.OnSeekBarChangeListener {

	final TiltShiftActivity activity;
	
	TiltShiftSeekListener(TiltShiftActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.tiltShiftView.setSpace(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is stored on the shape before applyTiltShift, so the apply step uses the final
		// slider position.
		activity.tiltShiftView.getTiltShape().sliderValue = seekBar.getProgress();
    	activity.applyTiltShift();
	}

}
