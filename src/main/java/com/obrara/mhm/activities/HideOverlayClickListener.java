/*
 * Click handler that hides the camera help overlay and removes its own listener, so the overlay no
 * longer takes taps.
 */
package com.obrara.mhm.activities;

import android.view.View;

class HideOverlayClickListener implements View.OnClickListener {

	final CameraActivity activity;
	
	HideOverlayClickListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.helpLayout.setVisibility(View.GONE);
		activity.helpLayout.setOnClickListener(null);
	}

}
