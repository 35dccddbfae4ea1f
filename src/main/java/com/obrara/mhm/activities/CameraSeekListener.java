/*
 * Zoom slider handler: every progress change, whether from the user or set in code, goes straight
 * to the camera controller as the zoom level. Touch start and stop do nothing.
 */
package com.obrara.mhm.activities;

import android.widget.SeekBar;

class CameraSeekListener implements SeekBar.OnSeekBarChangeListener {

	final CameraActivity activity;
	
	CameraSeekListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.cameraController.setZoom(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
