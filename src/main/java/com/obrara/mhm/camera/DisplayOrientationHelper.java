/*
 * Reads a camera's sensor info to set the preview rotation, and records the sensor orientation and
 * facing on the controller.
 */
package com.obrara.mhm.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

final class DisplayOrientationHelper {

	final CameraController controller;

	DisplayOrientationHelper(CameraController controller) {
		this.controller = controller;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int computeDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int displayOrientation = 0;
		controller.cameraOrientation = info.orientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if (!CameraController.isSpecialModel()) {
				// A front sensor at 270 gives (360 - 0) % 360 = 0, and one at 90 gives 180.
				displayOrientation = (360 - ((info.orientation + 90) % 360)) % 360;
			} else {
				displayOrientation = info.orientation % 360;
			}
			controller.frontFacing = true;
		} else {
			// A back sensor at 90 gives 0, and one at 270 gives 180.
			displayOrientation = (info.orientation - 90 + 360) % 360;
			controller.frontFacing = false;
		}
		return displayOrientation;
	}

	public void applyDisplayOrientation(Camera camera, int cameraId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			controller.displayOrientation = computeDisplayOrientation(cameraId);
		} else {
			controller.displayOrientation = 0;
		}
		camera.setDisplayOrientation(controller.displayOrientation);
	}
}
