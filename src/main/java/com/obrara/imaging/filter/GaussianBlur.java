/*
 * Blurs in two separable passes: a horizontal pass from pixels into a scratch array, then a
 * vertical pass back into pixels, so the result lands in the caller's array. Each pass can split
 * rows among threads; every worker reads only src and writes only its own rows of dst. run joins
 * all workers before returning, so the second pass starts only after the first has finished.
 */
package com.obrara.imaging.filter;

/**
 * Separable Gaussian blur of ARGB pixels: the kernel reaches radius pixels each way with
 * sigma = radius / 2; edges repeat the border pixel.
 */
class GaussianBlur {

	static void blur(int[] pixels, int width, int height, float radius, int threads) {
		// The radius is rounded up for the kernel reach: radius 2.5 gives r 3, sigma 1.25 and 7
		// taps; radius 0 or less leaves the pixels untouched.
		int r = (int) Math.ceil(radius);
		if (r < 1) return;
		float[] kernel = kernel(r, radius / 2f);
		int[] tmp = new int[pixels.length];
		run(pixels, tmp, width, height, kernel, true, threads);
		run(tmp, pixels, width, height, kernel, false, threads);
	}

	private static float[] kernel(int r, float sigma) {
		float[] k = new float[r * 2 + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			// The weights are divided by their sum below, so they add up to one and overall
			// brightness is kept.
			k[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += k[i + r];
		}
		for (int i = 0; i < k.length; i++) {
			k[i] /= sum;
		}
		return k;
	}

	private static void run(final int[] src, final int[] dst, final int width, final int height, final float[] kernel,
			final boolean horizontal, int threads) {
		if (threads <= 1) {
			rows(src, dst, width, height, kernel, horizontal, 0, height);
			return;
		}
		Thread[] workers = new Thread[threads];
		for (int t = 0; t < threads; t++) {
			// Integer division spreads the rows: height 10 over 3 threads gives 0-3, 3-6 and 6-10,
			// covering every row once.
			final int from = height * t / threads;
			final int to = height * (t + 1) / threads;
			workers[t] = new Thread() {
				@Override
				public void run() {
					rows(src, dst, width, height, kernel, horizontal, from, to);
				}
			};
			workers[t].start();
		}
		for (Thread worker : workers) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without joining the workers not yet
				// joined.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static void rows(int[] src, int[] dst, int width, int height, float[] kernel, boolean horizontal, int from, int to) {
		int r = kernel.length / 2;
		for (int y = from; y < to; y++) {
			for (int x = 0; x < width; x++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int k = -r; k <= r; k++) {
					// Clamping the sample index repeats the edge pixel past the border.
					int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
					int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
					int c = src[sy * width + sx];
					float f = kernel[k + r];
					a += (c >>> 24) * f;
					red += ((c >> 16) & 0xff) * f;
					g += ((c >> 8) & 0xff) * f;
					b += (c & 0xff) * f;
				}
				// Each channel is a weighted average of values from 0 to 255, so after rounding it
				// fits its byte and the shifts do not overlap.
				dst[y * width + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
			}
		}
	}
}
