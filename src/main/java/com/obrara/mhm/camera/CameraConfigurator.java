/*
 * Applies one shared camera setup and answers device-model checks. configure runs flash, JPEG
 * format, preview frame rate, picture size and preview size in that order. Each step reads the
 * current Camera.Parameters, changes one setting and writes them back on its own, so a rejected
 * setParameters call is logged and the following steps still run. Picture and preview sizes both
 * aim at a 4:3 ratio, and the portrait flag chooses which side is checked against the size limit.
 * The model checks match Build.MODEL against fixed name lists, ignoring case.
 */
package com.obrara.mhm.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.utilities.ImageSizeUtil;

import java.util.List;

public class CameraConfigurator {

	private static String tag = CameraConfigurator.class.getSimpleName();

	private CameraConfigurator() {
	}

	// Returns ORIENTATION_LANDSCAPE when the device's natural orientation is landscape, otherwise
	// ORIENTATION_PORTRAIT
	public static int getDeviceOrientation(Context context) {
		int configOrientation = context.getResources().getConfiguration().orientation;
		int naturalOrientation;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int displayRotation = windowManager.getDefaultDisplay().getRotation();
		// A display turned by 0 or 180 degrees that still reports landscape, or one turned by 90
		// or 270 that reports portrait, is landscape when unrotated; for example rotation 90 with
		// a portrait configuration gives landscape.
		if (((displayRotation == Surface.ROTATION_0) || (displayRotation == Surface.ROTATION_180)) && (configOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
			naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if (((displayRotation == Surface.ROTATION_90) || (displayRotation == Surface.ROTATION_270)) && (configOrientation == Configuration.ORIENTATION_PORTRAIT)) {
			naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		return naturalOrientation;
	}

	/**
	 * Returns the index of the largest size within 0.001 of desiredRatio whose limiting side fits
	 * imageSize, or -1 if none does; landscape limits and ranks by height, portrait by width. With
	 * 1600x1200, 2048x1536 and 640x480 and a limit of 1280, landscape picks index 0 (height 1200)
	 * and portrait picks index 2 (width 640).
	 */
	private static int findPictureSizeIndex(List<Camera.Size> pictureSizes, float desiredRatio, boolean portrait, int imageSize) {
		int foundIndex = -1;
		int width = 0;
		int height = 0;
		int index = 0;
		for (Camera.Size size : pictureSizes) {
			float delta = (float) Math.abs(desiredRatio - (float) size.width / size.height);
			// The strict comparison keeps the first of several equally sized matches.
			if (!portrait
					&& (delta < 0.001F)
					&& (size.height <= imageSize)
					&& (height < size.height)) {
				width = size.width;
				height = size.height;
				foundIndex = index;
			} else if (portrait
					&& (delta < 0.001F)
					&& (size.width <= imageSize)
					&& (width < size.width)) {
				width = size.width;
				height = size.height;
				foundIndex = index;
			}
			index++;
		}
		return foundIndex;
	}

	private static void setPictureSize(Context context, Camera camera, boolean portrait, float desiredRatio) {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		if (pictureSizes != null) {
			int imageWidth = 0;
			int imageHeight = 0;
			// The limit comes from ImageSizeUtil for portrait orientation, whichever orientation
			// the camera is being set up for.
			int imageSize = ImageSizeUtil.getImageSize(context, Configuration.ORIENTATION_PORTRAIT);
			int foundIndex = findPictureSizeIndex(pictureSizes, desiredRatio, portrait, imageSize);
			// When nothing fits that limit, the search is repeated with a fixed limit of 1280.
			if (foundIndex == -1) {
				foundIndex = findPictureSizeIndex(pictureSizes, desiredRatio, portrait, 1280);
			}
			if (foundIndex != -1) {
				imageWidth = pictureSizes.get(foundIndex).width;
				imageHeight = pictureSizes.get(foundIndex).height;
			}
			params.setPictureSize(imageWidth, imageHeight);
			Logger.debug(tag, "Selected picture size : " + imageWidth + " " + imageHeight);
		}
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.error(tag, "setPictureSize", e);
		}
	}

	public static void configure(Context context, DisplayMetrics displayMetrics, Camera camera, boolean autoFlash, boolean portrait) {
		// autoFlash selects automatic flash; otherwise flash is switched off.
		setFlashModeForCamera(camera, autoFlash);
		setPictureFormat(camera);
		setPreviewFpsRange(camera);
		// Supported sizes are reported in landscape, so 1.3333334 (4:3) is used in both orientations.
		float desiredRatio = 1.3333334F;
		setPictureSize(context, camera, portrait, desiredRatio);
		setPreviewSize(displayMetrics, camera, portrait, desiredRatio);
	}

	private static void setPictureFormat(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		params.setPictureFormat(PixelFormat.JPEG);
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.error(tag, "setPictureFormat", e);
		}
	}

	private static void setFlashModeForCamera(Camera camera, boolean autoFlash) {
		Camera.Parameters params = camera.getParameters();
		if (autoFlash) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		} else {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.error(tag, "setFlashMode", e);
		}
	}

	private static void setPreviewSize(DisplayMetrics displayMetrics, Camera camera, boolean portrait, float desiredRatio) {
		Camera.Parameters params = camera.getParameters();
		// Starts far above any real ratio difference, so the first listed size is always taken.
		float previewDelta = 100;
		// The screen's shorter side, used only to break ties between equally close ratios.
		int shortSide = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
		int previewWidth = 0;
		int previewHeight = 0;
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		if (previewSizes != null) {
			// This one model gets a fixed 240x320 preview in portrait instead of the search.
			if ("IM-A740S".equalsIgnoreCase(Build.MODEL) && portrait) {
				previewWidth = 240;
				previewHeight = 320;
			} else {
				for (Camera.Size size : previewSizes) {
					float delta = (float) Math.abs(desiredRatio - (float) size.width / size.height);
					// Keeps the size nearest 4:3; on an exact tie, a size whose height equals the
					// short side replaces the earlier one. For 800x480, 640x480 and 720x480 the
					// deltas are about 0.33, 0 and 0.17, so 640x480 wins.
					if ((delta < previewDelta)
							|| ((delta == previewDelta) && (size.height == shortSide))) {
						previewWidth = size.width;
						previewHeight = size.height;
						previewDelta = delta;
					}
				}
			}
			params.setPreviewSize(previewWidth, previewHeight);
		}
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.error(tag, "setPreviewSize", e);
		}
	}

	/**
	 * True when Build.MODEL equals one of the six listed names, ignoring case.
	 */
	public static boolean isLgF100Or200() {
		return containsModel(Build.MODEL, "LG-F200S",
				"LG-F200K",
				"LG-F200L",
				"LG-F100S",
				"LG-F100K",
				"LG-F100L");
	}

	/**
	 * Compares buildModel with each name exactly, ignoring case, and stops at the first hit; an
	 * empty name list gives false.
	 */
	private static boolean containsModel(String buildModel, String... models) {
		boolean found = false;
		for (String model : models) {
			if (model.equalsIgnoreCase(buildModel)) {
				found = true;
				break;
			}
		}
		return found;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void setPreviewFpsRange(Camera camera) {
		Camera.Parameters params = camera.getParameters();
		// Null when the reflective lookup is unavailable or fails, which selects the fixed 10 fps
		// setting below.
		List<int[]> supportedFpsRanges = CameraReflection.getSupportedPreviewFpsRange(params);
		if (supportedFpsRanges != null) {
			// Takes the last range in the order the camera reports them; an empty list throws
			// IndexOutOfBoundsException, which nothing here catches.
			int[] range = supportedFpsRanges.get(supportedFpsRanges.size() - 1);
			params.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
		} else {
			params.setPreviewFrameRate(10);
		}
		try {
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.error(tag, "setPreviewFpsRange", e);
		}
	}

	/**
	 * True when Build.MODEL matches any listed name, ignoring case.
	 */
	public static boolean isLegacyDevice() {
		return containsModel(Build.MODEL, "SHW-M110S",
				"SHW-M130K",
				"SHW-M130L",
				"GT-I9003",
				"GT-I9000",
				"GT-I9010",
				"GT-I9003L",
				"GT-I9000T",
				"SCH-I400",
				"GT-I9000B",
				"GT-I9000M",
				"SGH-I897",
				"SHW-M190S",
				"SPH-D700",
				"SCH-I500",
				"SGH-T959",
				"SGH-T959V",
				"SCH-I909",
				"SC-02B",

				"SCH-R910",
				"SC-02B",

				"M-A760S",
				"IM-A770K",
				"IM-A780L",
				"IM-T100K",
				"SHW-M250",

				"GT-I9100",
				"GT-I9103",
				"SHV-E120",
				"SC03-D",
				"SGH-T989",
				"SHV-E160S",
				"SHV-E160K",
				"SHV-E160L",

				"GT-N7000",
				"GT-N7003",
				"SGH-I717",
				"SGH-N054",
				"SHW-M440S",

				"GT-I9300",

				"Nexus S",

				"Galaxy Nexus",

				"XT910S",
				"Z710e",
				"Z710a",
				"Z710t",
				"HTC Raider X710e",

				"LG-SU540",
				"LG-P940",
				"LG-SU660",
				"LG-P990",
				"LG-P999",

				"LG-SU640",
				"LG-SU760",
				"LG-P920",
				"LG-P925");
	}

	/**
	 * False only for the three listed models, true for every other model.
	 */
	public static boolean isStandardDevice() {
		return !containsModel(Build.MODEL, "LG-P940", "Z710a", "Z710t");
	}
}
