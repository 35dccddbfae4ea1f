/*
 * Ignores the focus result and posts a TakePictureTask to the controller's handler, so capture
 * continues even when focusing fails.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {

	final CameraController controller;

	AutoFocusListener(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		controller.mainHandler.post(new TakePictureTask(this, camera));
	}
}
