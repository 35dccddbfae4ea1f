package com.obrara.mhm.utilities;

import android.graphics.Bitmap;

/**
 * Sizes for the working copies of the current photo: computeCropX/Y give the width and height that
 * fit the photo into a size x size square with its aspect ratio kept (never larger than the photo),
 * and cropBitmap makes that copy.
 */
public class BitmapUtils2 {

	public static int computeCropX(Bitmap bitmap, int size) {
		return fit(bitmap.getWidth(), bitmap.getHeight(), size);
	}

	public static int computeCropY(Bitmap bitmap, int size) {
		return fit(bitmap.getHeight(), bitmap.getWidth(), size);
	}

	private static int fit(int side, int otherSide, int size) {
		int longSide = Math.max(side, otherSide);
		if (longSide <= size) return side;
		return Math.max(1, Math.round(side * (float) size / longSide));
	}

	/** a new mutable ARGB_8888 bitmap of width x height holding the whole source */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		return scaleBitmap(bitmap, width, height);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled == bitmap || scaled.getConfig() != Bitmap.Config.ARGB_8888 || !scaled.isMutable()) {
			Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
			if (scaled != bitmap) scaled.recycle();
			scaled = copy;
		}
		return scaled;
	}
}
