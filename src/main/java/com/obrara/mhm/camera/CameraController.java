/*
 * Owns one Camera at a time and drives its preview and capture. A caller opens a device, sets the
 * preview surface, starts the preview, takes pictures and finally releases the device. The
 * previewing and capturing flags gate each step. takePicture requests autofocus, AutoFocusListener
 * posts TakePictureTask to mainHandler whatever the focus result, and PictureCallbackAdapter
 * clears capturing and passes the data to the CaptureListener. Flash and zoom changes apply only
 * to the back camera and are ignored during a capture.
 */
package com.obrara.mhm.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.obrara.mhm.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CameraController {

	private final String tag = CameraController.class.getSimpleName();
	private DisplayMetrics displayMetrics;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean previewing = false;
	boolean capturing = false;
	/**
	 * Flash codes supported by the open camera, rebuilt each time a camera is opened.
	 */
	private List<Integer> flashModes = new ArrayList<Integer>();
	/**
	 * Built with no Looper argument, so it posts to the thread that constructs the controller.
	 */
	Handler mainHandler = new Handler();
	private int cameraId = 0;
	/**
	 * Sensor orientation in degrees; DisplayOrientationHelper overwrites this field, frontFacing
	 * and displayOrientation when a camera is opened by id.
	 */
	int cameraOrientation = 90;
	boolean frontFacing = false;
	int displayOrientation = 0;
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
	Camera.PictureCallback pictureCallback = new PictureCallbackAdapter(this);
	Camera.ShutterCallback shutterCallback = new ShutterCallbackAdapter(this);
	CaptureListener listener;

	public CameraController(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
		// The result is discarded; the call makes CameraReflection load its methods up front.
		CameraReflection.getNumberOfCameras();
	}

	public static int getNumberOfCameras() {
		return CameraReflection.getNumberOfCameras();
	}

	// Flash modes: 1 = off, 3 = on, 2 = auto
	private void updateFlashModes() {
		// Codes are added in the fixed order off, on, auto, whatever order the camera reports; a
		// null mode list leaves the list empty.
		flashModes.clear();
		Camera.Parameters params = camera.getParameters();
		boolean offFlash = false;
		boolean onFlash = false;
		boolean autoFlash = false;
		List<String> modes = params.getSupportedFlashModes();
		if (modes != null) {
			for (String flashMode : modes) {
				if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
					offFlash = true;
				} else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
					onFlash = true;
				} else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
					autoFlash = true;
				}
			}
		}
		if (offFlash) {
			flashModes.add(1);
		}
		if (onFlash) {
			flashModes.add(3);
		}
		if (autoFlash) {
			flashModes.add(2);
		}
	}

	private void cancelAutoFocus() {
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch (Exception e) {
				Logger.error(tag, "cancelAutoFocus failed", e);
			}
		}
	}

	static boolean isSpecialModel() {
		return Build.MODEL.toUpperCase(Locale.getDefault()).contains("SHV-E150S");
	}

	public void setFlashMode(int flashMode) {
		if ((camera != null) && (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) && !capturing) {
			try {
				Camera.Parameters params = camera.getParameters();
				// An unknown code leaves the flash setting unchanged, though the parameters are
				// still written back.
				if (flashMode == 1) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else if (flashMode == 3) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				} else if (flashMode == 2) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
				camera.setParameters(params);
			} catch (Exception e) {
				Logger.error(tag, "setFlashMode", e);
			}
		}
	}

	public void startPreview(Context context) {
		if ((camera != null) && (surfaceHolder != null)) {
			if (!previewing) {
				// The back camera is configured as landscape; a front camera counts as portrait
				// only when its sensor orientation is 0 or 180.
				if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					CameraConfigurator.configure(context, displayMetrics, camera, false, false);
				} else {
					if ((cameraOrientation == 0) || (cameraOrientation == 180)) {
						CameraConfigurator.configure(context, displayMetrics, camera, false, true);
					} else {
						CameraConfigurator.configure(context, displayMetrics, camera, false, false);
					}
				}
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (Exception e) {
					Logger.error(tag, "startPreview failed", e);
					// Returning leaves previewing false, so the next call configures the camera
					// and tries again.
					return;
				}
				capturing = false;
				previewing = true;
			}
		}
	}

	public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setCaptureListener(CaptureListener listener) {
		this.listener = listener;
	}

	public boolean isZoomSupported() {
		return camera == null ? false : camera.getParameters().isZoomSupported();
	}

	public int getMaxZoom() {
		return camera == null ? 0 : camera.getParameters().getMaxZoom();
	}

	public void setZoom(int zoom) {
		if ((camera != null) && (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) && !capturing) {
			try {
				Camera.Parameters params = camera.getParameters();
				// Clamps into 0..max zoom; for example 40 with a maximum of 30 becomes 30.
				if (zoom < 0) {
					zoom = 0;
				} else if (zoom > params.getMaxZoom()) {
					zoom = params.getMaxZoom();
				}
				params.setZoom(zoom);
				camera.setParameters(params);
			} catch (Exception e) {
				Logger.error(tag, "setZoom", e);
			}
		}
	}

	public List<Integer> getFlashModes() {
		// Returns the controller's own list, which updateFlashModes clears and refills in place.
		return flashModes;
	}

	public boolean openDevice(int cameraId) {
		boolean result = false;
		try {
			// An already open camera is kept and reported as success, without switching to the new
			// id.
			if (camera == null) {
				this.cameraId = cameraId;
				// An id past the last camera, or the back-camera id, opens the default camera with
				// fixed orientation values instead of querying it.
				if ((cameraId > (CameraReflection.getNumberOfCameras() - 1)) || (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)) {
					camera = Camera.open();
					cameraOrientation = 90;
					frontFacing = false;
					displayOrientation = 0;
				} else {
					camera = CameraReflection.openCamera(cameraId);
					new DisplayOrientationHelper(this).applyDisplayOrientation(camera, cameraId);
				}
				updateFlashModes();
			}
			result = true;
		} catch (Exception e) {
			Logger.error(tag, "createDevice", e);
		}
		return result;
	}

	public boolean isFrontFacing() {
		return frontFacing;
	}

	/**
	 * True when the picture size the camera is set to is square.
	 */
	public boolean isSquareOutput() {
		if (camera == null) {
			return false;
		}
		Camera.Size size = camera.getParameters().getPictureSize();
		return size != null && size.width == size.height;
	}

	public int getDisplayOrientation() {
		return displayOrientation;
	}

	public void releaseDevice() {
		if (camera != null) {
			try {
				// camera is cleared only after release succeeds; an exception in any earlier step
				// is logged and leaves it set.
				camera.setOneShotPreviewCallback(null);
				stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				Logger.error(tag, "releaseDevice failed", e);
			}
		}
	}

	public void stopPreview() {
		if ((camera != null) && previewing) {
			// Flags are cleared before stopPreview, so the controller leaves the previewing state
			// even if stopping throws.
			previewing = false;
			cancelAutoFocus();
			capturing = false;
			camera.stopPreview();
		}
	}

	public void takePicture() {
		// Ignored while a capture is running or no preview is active; capturing stays true until
		// the picture callback or stopPreview clears it.
		if (!capturing) {
			if ((camera != null) && previewing) {
				capturing = true;
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (Exception e) {
					Logger.error(tag, "takePicture failed", e);
					if (listener != null) {
						listener.onBeforeCapture();
					}
					camera.takePicture(shutterCallback, null, pictureCallback);
				}
			}
		}
	}
}
