/*
 * Capture button handler that takes one picture at a time: the capturing flag blocks further
 * clicks until CameraActivity clears it.
 */
package com.obrara.mhm.activities;

import android.view.View;

class CameraCaptureClickListener implements View.OnClickListener {

	final CameraActivity activity;
	
	CameraCaptureClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.capturing) {
			activity.capturing = true;
			activity.cameraController.takePicture();
		}
	}

}
