/*
 * Supplies the shutter callback passed to each takePicture call; its handler does nothing.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

class ShutterCallbackAdapter implements Camera.ShutterCallback {
	final CameraController controller;

	ShutterCallbackAdapter(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public void onShutter() {
	}
}
