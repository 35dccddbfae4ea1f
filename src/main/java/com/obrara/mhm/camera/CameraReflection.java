/*
 * Looks up three Camera APIs by reflection once, when the class is first used, so the code still
 * loads where they are absent. Each wrapper falls back when its method is missing or its call
 * fails: one camera, a null Camera or a null range list, with failures logged.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

import com.obrara.mhm.log.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class CameraReflection {
	private static Method openMethod;
	private static Method numberOfCamerasMethod;
	private static Method fpsRangeMethod;

	static {
		loadMethods();
	}

	private CameraReflection() {

	}

	public static int getNumberOfCameras() {
		try {
			if (numberOfCamerasMethod != null) {
				return (Integer) numberOfCamerasMethod.invoke(null);
			}
		} catch (Exception e) {
			Logger.error(CameraReflection.class.getSimpleName(), "getNumberOfCameras failed", e);
		}
		// Also reached after a failed invocation, so callers then see a single camera.
		return 1;
	}

	public static Camera openCamera(int cameraId) {
		Camera result = null;
		try {
			if (openMethod != null) {
				result = (Camera) openMethod.invoke(null, cameraId);
			}
		} catch (Exception e) {
			Logger.error(CameraReflection.class.getSimpleName(), "open failed", e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static List<int[]> getSupportedPreviewFpsRange(Camera.Parameters params) {
		List<int[]> result = null;
		try {
			if (fpsRangeMethod != null) {
				result = (List<int[]>) fpsRangeMethod.invoke(params);
			}
		} catch (Exception e) {
			Logger.error(CameraReflection.class.getSimpleName(), "getSupportedPreviewFpsRange failed", e);
		}
		return result;
	}

	/**
	 * Each lookup has its own try, so one missing method does not stop the others from loading.
	 */
	private static void loadMethods() {
		try {
			fpsRangeMethod = Camera.Parameters.class.getMethod("getSupportedPreviewFpsRange");
		} catch (NoSuchMethodException e) {
			Logger.error(CameraReflection.class.getSimpleName(), "getSupportedPreviewFpsRange failed", e);
		}

		try {
			numberOfCamerasMethod = Camera.class.getMethod("getNumberOfCameras");
		} catch (NoSuchMethodException e) {
			Logger.error(CameraReflection.class.getSimpleName(), "getNumberOfCameras failed", e);
		}

		try {
			openMethod = Camera.class.getMethod("open", int.class);
		} catch (NoSuchMethodException e) {
			Logger.error(CameraReflection.class.getSimpleName(), "open failed", e);
		}
	}
}
