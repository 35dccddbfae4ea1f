package com.obrara.imaging.filter;

import android.graphics.Bitmap;

/**
 * Runs the filter FilterUtils.applyFilter chose on the bitmaps FilterUtils.setSource hands it, on
 * the CPU. One shared instance; release forgets the filter.
 */
public class ImageProcessor {
	private static ImageProcessor instance;

	private int threads = 1;
	private int passes = 1;
	private String filterName;
	private float[] parameters;

	/**
	 * Created on first request; the lock keeps it to one instance.
	 */
	public static synchronized ImageProcessor getInstance() {
		if (instance == null) {
			instance = new ImageProcessor();
		}
		return instance;
	}

	/** threads share the rows of each step; passes is how many times the filter runs per source */
	public synchronized void configure(int threads, int passes) {
		// Values below 1 are raised to 1.
		this.threads = Math.max(1, threads);
		this.passes = Math.max(1, passes);
	}

	public synchronized void release() {
		filterName = null;
		parameters = null;
	}

	synchronized void setFilter(String name, float[] params) {
		filterName = name;
		parameters = params;
	}

	/** applies the chosen filter to the mutable bitmap in place; without one the bitmap stays */
	synchronized void process(Bitmap bitmap) {
		// The whole run holds the lock, so setFilter, configure and release from another thread
		// wait until it ends.
		if (filterName == null) return;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs the result of the one before it.
		for (int i = 0; i < passes; i++) {
			if (FilterUtils.GAUSSIAN_BLUR.equals(filterName)) {
				// With no parameters the radius is 1.
				float radius = (parameters != null && parameters.length > 0) ? parameters[0] : 1f;
				GaussianBlur.blur(pixels, w, h, radius, threads);
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
