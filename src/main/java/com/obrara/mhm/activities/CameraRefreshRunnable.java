/*
 * Runnable that re-applies view rotation by calling rotateViews on the camera activity.
 */
package com.obrara.mhm.activities;

class CameraRefreshRunnable implements Runnable {

	final CameraActivity activity;
	
	CameraRefreshRunnable(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.rotateViews();
	}

}
