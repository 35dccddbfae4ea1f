/*
 * Runs on the controller's handler after autofocus: tells the listener a capture is starting, then
 * takes the picture on the focused camera with the controller's shutter and picture callbacks.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

class TakePictureTask implements Runnable {

	final AutoFocusListener autoFocusListener;
	final Camera camera;

	TakePictureTask(AutoFocusListener autoFocusListener, Camera camera) {
		this.autoFocusListener = autoFocusListener;
		this.camera = camera;
	}

	@Override
	public void run() {
		if (autoFocusListener.controller.listener != null) {
			autoFocusListener.controller.listener.onBeforeCapture();
		}
		camera.takePicture(autoFocusListener.controller.shutterCallback, null, autoFocusListener.controller.pictureCallback);
	}
}
