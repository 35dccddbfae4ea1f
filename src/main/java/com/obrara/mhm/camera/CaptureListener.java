/*
 * Notified just before capture, then given the captured picture data.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

public interface CaptureListener {

	void onBeforeCapture();

	void onPictureTaken(byte[] data, Camera camera);

}
