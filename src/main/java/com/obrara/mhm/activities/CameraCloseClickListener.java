/*
 * Close button handler that finishes the camera activity on any click.
 */
package com.obrara.mhm.activities;

import android.view.View;

class CameraCloseClickListener implements View.OnClickListener {

	final CameraActivity activity;
	
	CameraCloseClickListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
