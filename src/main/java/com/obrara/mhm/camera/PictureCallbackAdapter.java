/*
 * Ends a capture: clears the controller's capturing flag first, then passes the picture data to
 * the listener if one is set.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

class PictureCallbackAdapter implements Camera.PictureCallback {

	final CameraController controller;

	PictureCallbackAdapter(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		controller.capturing = false;
		if (controller.listener != null) {
			controller.listener.onPictureTaken(data, camera);
		}
	}
}
