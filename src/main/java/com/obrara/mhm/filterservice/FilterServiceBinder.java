package com.obrara.mhm.filterservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.obrara.imaging.filter.FilterUtils;
import com.obrara.imaging.filter.ImageProcessor;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterJsonReader;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.NativeImageFilter;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.tiltshift.LineTiltSettings;
import com.obrara.mhm.tiltshift.TiltShiftHelper;
import com.obrara.mhm.tiltshift.TiltShiftSettings;

import java.util.List;

/**
 * The filter engine of FilterService: tone curves as per-channel tables (red, green or blue curve,
 * then the all-channel curve), brightness, contrast, saturation, black and white, then the
 * vignette, texture and frame overlays. With tilt on, a file request first applies the saved
 * tilt-shift settings at the file's size.
 */
class FilterServiceBinder extends FilterServiceStub {
	private final String TAG = FilterServiceBinder.class.getSimpleName();
	private final FilterService service;
	private volatile boolean stopped;
	private boolean tilt;
	private List<FilterJsonReader> textures;

	FilterServiceBinder(FilterService service) {
		this.service = service;
	}

	@Override
	public synchronized Bitmap processingImageBitmap(Bitmap bitmap, Filter filter) {
		stopped = false;
		if (bitmap == null || bitmap.isRecycled()) return null;
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (filter != null && !applyFilter(result, filter)) {
			result.recycle();
			return null;
		}
		return result;
	}

	/** size is the longest side of the result, 0 for the file's own size; the result goes to the temp folder */
	@Override
	public synchronized String processingImageFile(String imageFilePath, int size, Filter filter) {
		stopped = false;
		Bitmap bitmap = decode(imageFilePath, size);
		if (bitmap == null) return null;
		try {
			if (tilt) {
				bitmap = applyTiltShift(bitmap);
			}
			if (filter != null && !applyFilter(bitmap, filter)) {
				return null;
			}
			return ImageFileManager.getInstance(service).saveTempBitmap(bitmap, Bitmap.CompressFormat.JPEG);
		} catch (Exception e) {
			Logger.error(TAG, "processingImageFile failed", e);
			return null;
		} finally {
			bitmap.recycle();
			FilterService.gcIfLarge(size, size);
		}
	}

	@Override
	public void stopProcessing(boolean isInterruptImmediately) {
		stopped = true;
	}

	@Override
	public void setTilt(boolean isUse) {
		tilt = isUse;
	}

	private Bitmap decode(String path, int size) {
		if (path == null) return null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) return null;
		int longSide = Math.max(opt.outWidth, opt.outHeight);
		opt.inSampleSize = 1;
		while (size > 0 && longSide / (opt.inSampleSize * 2) >= size) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap == null) return null;
		longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (size > 0 && longSide > size) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longSide, bitmap.getHeight() * size / longSide, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		if (!bitmap.isMutable()) {
			Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = copy;
		}
		return bitmap;
	}

	/** type 1 circle, 2 line, as TiltShiftActivity saves them; anything else leaves the bitmap */
	private Bitmap applyTiltShift(Bitmap bitmap) {
		int type = TiltShiftHelper.getTiltShiftType(service, 0);
		TiltShiftSettings settings;
		if (type == 1) {
			settings = TiltShiftHelper.loadCircleSettings(service);
		} else if (type == 2) {
			LineTiltSettings line = TiltShiftHelper.loadLineSettings(service);
			line.applyRotation();
			settings = line;
		} else {
			return bitmap;
		}
		if (settings.viewWidth <= 0 || settings.viewHeight <= 0) return bitmap;
		settings.rescale(bitmap.getWidth(), bitmap.getHeight(), settings.viewWidth, settings.viewHeight, service);

		if (service.worker == null) {
			service.worker = ImageProcessor.getInstance();
		}
		Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		FilterUtils.applyFilter(service, "Gaussian blur", new float[] { 8f * bitmap.getWidth() / settings.viewWidth }, blurred.getWidth(), blurred.getHeight());
		FilterUtils.setSource(service, blurred);
		Bitmap result = TiltShiftHelper.applyTiltShift(bitmap, blurred, settings);
		blurred.recycle();
		bitmap.recycle();
		return result;
	}

	/** false when stopProcessing came in meanwhile */
	private boolean applyFilter(Bitmap bitmap, Filter filter) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[][] table = toneTables(filter);
		int[] row = new int[width];
		float saturation = filter.mSaturation;
		for (int y = 0; y < height; y++) {
			if (stopped) return false;
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int c = row[x];
				int r = table[0][Color.red(c)];
				int g = table[1][Color.green(c)];
				int b = table[2][Color.blue(c)];
				if (filter.mBWMode || saturation != 1.0f) {
					int gray = (r * 299 + g * 587 + b * 114) / 1000;
					if (filter.mBWMode) {
						r = g = b = gray;
					} else {
						r = clamp(gray + (r - gray) * saturation);
						g = clamp(gray + (g - gray) * saturation);
						b = clamp(gray + (b - gray) * saturation);
					}
				}
				row[x] = Color.argb(Color.alpha(c), r, g, b);
			}
			bitmap.setPixels(row, 0, width, 0, y, width, 1);
		}
		overlay(bitmap, "vignetting_", filter.mVignetteName, filter.mVignetteAlpha, null);
		overlay(bitmap, "texture_", filter.mTextureName, filter.mTextureAlpha, textureMode(filter.mTextureName));
		overlay(bitmap, "frame_", filter.mFrameName, 0xff, null);
		return !stopped;
	}

	/** per channel: the channel's curve, the all-channel curve, brightness, then contrast around 128 */
	private int[][] toneTables(Filter filter) {
		short[] all = NativeImageFilter.getSpline(FilterService.buildCurvePoints(filter, "all"));
		String[] names = { "red", "green", "blue" };
		int[][] tables = new int[3][256];
		for (int c = 0; c < 3; c++) {
			short[] curve = NativeImageFilter.getSpline(FilterService.buildCurvePoints(filter, names[c]));
			for (int v = 0; v < 256; v++) {
				float level = all[curve[v]] + filter.mBrightness;
				tables[c][v] = clamp((level - 128) * filter.mContrast + 128);
			}
		}
		return tables;
	}

	private static int clamp(float v) {
		int i = Math.round(v);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}

	/** texture.json "Overlay": 1 overlay, 2 screen, 3 darken, 4 lighten, otherwise drawn over */
	private PorterDuff.Mode textureMode(String name) {
		if (textures == null) {
			textures = FilterManager.loadTextures(service);
		}
		if (textures != null) {
			for (FilterJsonReader t : textures) {
				if (t.name.equals(name)) {
					switch (t.overlay) {
						case 1:
							return PorterDuff.Mode.OVERLAY;
						case 2:
							return PorterDuff.Mode.SCREEN;
						case 3:
							return PorterDuff.Mode.DARKEN;
						case 4:
							return PorterDuff.Mode.LIGHTEN;
					}
				}
			}
		}
		return null;
	}

	/** draws the drawable prefix + name over the bitmap; "none", null or an unknown name draws nothing */
	private void overlay(Bitmap bitmap, String prefix, String name, int alpha, PorterDuff.Mode mode) {
		if (name == null || "none".equals(name)) return;
		int id = service.getResources().getIdentifier(prefix + name, "drawable", service.getPackageName());
		if (id == 0) {
			Logger.warn(TAG, "no overlay " + prefix + name);
			return;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inScaled = false;
		Bitmap layer = BitmapFactory.decodeResource(service.getResources(), id, opt);
		if (layer != null) {
			service.blendLayer(bitmap, layer, alpha, mode);
		}
	}
}
