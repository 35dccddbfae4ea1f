/*
 * Opens the image gallery screen from the camera activity, but only when the clicked view is the
 * load picture button; clicks from other views are ignored.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.view.View;

import com.obrara.mhm.R;

class CameraGalleryClickListener implements View.OnClickListener {

	final CameraActivity activity;
	
	CameraGalleryClickListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LoadPictureBtn) {
			Intent intent = new Intent(activity, ImageGalleryActivity.class);
			activity.startActivity(intent);
		}
	}
}
