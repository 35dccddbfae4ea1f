/*
 * Runnable whose only job is to call applyFlashMode on the camera activity.
 */
package com.obrara.mhm.activities;

class CameraDeferredRunnable implements Runnable {

	final CameraActivity activity;
	
	CameraDeferredRunnable(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.applyFlashMode();
	}
}
