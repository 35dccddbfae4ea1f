/*
 * Runnable that turns on the camera activity's orientation listener, skipping the call while the
 * listener is still null.
 */
package com.obrara.mhm.activities;

class EnableOrientationRunnable implements Runnable {

	final CameraActivity activity;
	
	EnableOrientationRunnable(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.orientationListener != null) {
			activity.orientationListener.enable();
		}
	}

}
