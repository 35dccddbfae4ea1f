package com.obrara.imaging.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Chooses a filter by name (applyFilter) and runs it on a bitmap (setSource) through the shared
 * ImageProcessor. The one filter is "Gaussian blur", whose first parameter is the radius in pixels.
 */
public class FilterUtils {
	static final String GAUSSIAN_BLUR = "Gaussian blur";

	/**
	 * Only records the choice; nothing is filtered until setSource. An unknown name throws and
	 * leaves the previous choice in place.
	 */
	public static void applyFilter(Context context, String name, float[] params, int width, int height) {
		if (!GAUSSIAN_BLUR.equals(name)) {
			throw new IllegalArgumentException("Unknown filter: " + name);
		}
		// The params array is kept as given, not copied, so later changes to it reach the next
		// run.
		ImageProcessor.getInstance().setFilter(name, params);
	}

	/** filters the mutable bitmap in place */
	public static void setSource(Context context, Bitmap bitmap) {
		ImageProcessor.getInstance().process(bitmap);
	}
}
