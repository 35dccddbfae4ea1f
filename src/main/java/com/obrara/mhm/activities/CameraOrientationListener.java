/*
 * Maps raw orientation degrees to the camera activity's rotation code. When the code changes, it
 * rotates the views and switches the aspect ratio mode and icon. Events are ignored while the
 * activity is saving.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.obrara.mhm.R;
import com.obrara.mhm.camera.CameraConfigurator;

class CameraOrientationListener extends OrientationEventListener {

	final CameraActivity activity;
	
	CameraOrientationListener(CameraActivity activity, Context context, int rate) {
		super(context, rate);
		
		this.activity = activity;
	}
	
	@Override
	public void onOrientationChanged(int orientation) {
		if (activity.saving) return;
		
		// When the configurator reports landscape, degrees are shifted back by 90 and wrapped. For
		// example, 30 becomes -60 and then 300.
		if (orientation != ORIENTATION_UNKNOWN && CameraConfigurator.getDeviceOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
	        orientation -= 90;
	        if (orientation < 0) {
	            orientation += 360;
	        }
		}
		
		int newRotation = 0;
		// 0 to 45, 316 to 360, or unknown gives 1; 46 to 135 gives 2; 136 to 225 gives 3; 226 to
		// 315 stays 0. For example, 300 maps to 0.
		if ((orientation >= 0 && orientation <= 45) || (orientation > 315 && orientation <= 360) || orientation == -1) {
			newRotation = 1;
		} else if (orientation > 45 && orientation <= 135) {
			newRotation = 2;
		} else if (orientation > 135 && orientation <= 225) {
			newRotation = 3;
		}

		// Views rotate only when the code changes, so repeated events within one range do nothing.
		if (activity.rotation != newRotation) {
			activity.rotation = newRotation;
			activity.rotateViews();

			// Aspect ratio mode 1 is fixed; otherwise follow the rotation (2 = 3:4, 3 = 4:3)
			if (activity.rotation == 1 || activity.rotation == 3) {
				// Mode 1 is never changed here. Codes 1 and 3 select mode 2, while codes 0 and 2
				// select mode 3.
				if (activity.aspectRatioMode != 1) {
					activity.aspectRatioMode = 2;
					activity.aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_34);
				}
			} else {
				if (activity.aspectRatioMode != 1) {
					activity.aspectRatioMode = 3;
					activity.aspectRatioBtn.setImageResource(R.drawable.btn_drawable_camera_ratio_43);
				}
			}
		}
	}

}
