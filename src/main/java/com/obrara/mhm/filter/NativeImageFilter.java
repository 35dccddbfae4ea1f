package com.obrara.mhm.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixel work on ARGB_8888 buffers (four bytes per pixel, as Bitmap.copyPixelsToBuffer writes
 * them) and the tone curve spline.
 */
public class NativeImageFilter {

	/**
	 * Native byte order so multi-byte reads match the platform; a pixel buffer needs width *
	 * height * 4 bytes.
	 */
	public static ByteBuffer allocByteBuffer(int size) {
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}

	/** Direct buffers are freed by the garbage collector; nothing to do. */
	public static void freeByteBuffer(ByteBuffer buffer) {
	}

	/**
	 * points holds x,y pairs (0-255). Returns 256 levels: a monotone cubic through the points,
	 * flat before the first and after the last point. Points with an x already seen are skipped.
	 */
	public static short[] getSpline(short[] points) {
		// An odd trailing value has no partner and is dropped.
		int n = points.length / 2;
		short[] px = new short[n];
		short[] py = new short[n];
		for (int i = 0; i < n; i++) {
			px[i] = points[i * 2];
			py[i] = points[i * 2 + 1];
		}
		// insertion sort by x, dropping repeated x
		double[] x = new double[n];
		double[] y = new double[n];
		int m = 0;
		for (int i = 0; i < n; i++) {
			int j = m;
			boolean repeated = false;
			// Only the first point with a given x is kept; later ones with the same x are ignored.
			for (int k = 0; k < m; k++) {
				if (x[k] == px[i]) repeated = true;
			}
			if (repeated) continue;
			while (j > 0 && x[j - 1] > px[i]) {
				x[j] = x[j - 1];
				y[j] = y[j - 1];
				j--;
			}
			x[j] = px[i];
			y[j] = py[i];
			m++;
		}

		short[] out = new short[256];
		// No points gives the identity curve; one point gives a flat curve at its y.
		if (m == 0) {
			for (int i = 0; i < 256; i++) out[i] = (short) i;
			return out;
		}
		if (m == 1) {
			for (int i = 0; i < 256; i++) out[i] = clamp(y[0]);
			return out;
		}

		// Fritsch-Carlson tangents keep the curve monotone between monotone points
		double[] d = new double[m - 1];
		for (int i = 0; i < m - 1; i++) {
			d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
		}
		double[] t = new double[m];
		// End tangents are the one-sided secant slopes.
		t[0] = d[0];
		t[m - 1] = d[m - 2];
		for (int i = 1; i < m - 1; i++) {
			// Where the data turns or is flat the tangent is zero, so the curve does not
			// overshoot.
			t[i] = (d[i - 1] * d[i] <= 0) ? 0 : (d[i - 1] + d[i]) / 2;
		}
		for (int i = 0; i < m - 1; i++) {
			if (d[i] == 0) {
				t[i] = 0;
				t[i + 1] = 0;
				continue;
			}
			double a = t[i] / d[i];
			double b = t[i + 1] / d[i];
			double s = a * a + b * b;
			// Pulls the tangent ratios back onto the circle of radius 3, which keeps the segment
			// monotone. E.g. a = b = 3 gives s = 18 and k ≈ 0.707, so both ratios become about
			// 2.12.
			if (s > 9) {
				double k = 3 / Math.sqrt(s);
				t[i] = k * a * d[i];
				t[i + 1] = k * b * d[i];
			}
		}

		int seg = 0;
		for (int i = 0; i < 256; i++) {
			if (i <= x[0]) {
				out[i] = clamp(y[0]);
				continue;
			}
			if (i >= x[m - 1]) {
				out[i] = clamp(y[m - 1]);
				continue;
			}
			while (i > x[seg + 1]) seg++;
			double h = x[seg + 1] - x[seg];
			double s = (i - x[seg]) / h;
			double s2 = s * s;
			double s3 = s2 * s;
			// Cubic Hermite form with s from 0 to 1 across the segment; tangents are per unit x,
			// hence scaled by h.
			double v = (2 * s3 - 3 * s2 + 1) * y[seg] + (s3 - 2 * s2 + s) * h * t[seg] + (-2 * s3 + 3 * s2) * y[seg + 1]
					+ (s3 - s2) * h * t[seg + 1];
			out[i] = clamp(v);
		}
		return out;
	}

	private static short clamp(double v) {
		// Rounds, then limits to 0-255: 255.6 gives 255 and -0.4 gives 0.
		long r = Math.round(v);
		return (short) (r < 0 ? 0 : (r > 255 ? 255 : r));
	}

	/**
	 * Keeps src sharp within innerRadius of (cx, cy), takes blurred beyond outerRadius and blends
	 * in between; direction 1 swaps the two (blurred centre, sharp outside). Writes into src.
	 */
	public static void circleTiltProcessing(ByteBuffer src, int width, int height, ByteBuffer blurred, float cx, float cy,
			float innerRadius, float outerRadius, int direction) {
		// Either radius order is accepted.
		float inner = Math.min(innerRadius, outerRadius);
		float outer = Math.max(innerRadius, outerRadius);
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < width; xx++) {
				float dist = (float) Math.hypot(xx - cx, yy - cy);
				// The offset assumes rows packed four bytes per pixel with no padding.
				blend(src, blurred, (yy * width + xx) * 4, weight(dist, inner, outer), direction);
			}
		}
	}

	/**
	 * points are the tilt lines' ends as LineGridTool gives them: lines 1 and 2 bound the sharp
	 * band, lines 3 and 4 the end of the fall-off, beyond which blurred is taken. Writes into src.
	 */
	public static void lineTiltProcessing(ByteBuffer src, int width, int height, ByteBuffer blurred, float[] points,
			int direction) {
		// the middle line between lines 1 and 2
		float ax = (points[0] + points[4]) / 2;
		float ay = (points[1] + points[5]) / 2;
		float bx = (points[2] + points[6]) / 2;
		float by = (points[3] + points[7]) / 2;
		float len = (float) Math.hypot(bx - ax, by - ay);
		// Coinciding middle ends give no direction; src is left unchanged.
		if (len == 0) return;
		float nx = -(by - ay) / len;
		float ny = (bx - ax) / len;
		float inner = Math.abs(lineDistance(points[4], points[5], points, 0)) / 2;
		float outer = Math.abs(lineDistance(points[12], points[13], points, 8)) / 2;
		if (outer < inner) outer = inner;
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < width; xx++) {
				float dist = Math.abs((xx - ax) * nx + (yy - ay) * ny);
				blend(src, blurred, (yy * width + xx) * 4, weight(dist, inner, outer), direction);
			}
		}
	}

	/** distance of (x, y) from the line through points[i..i+3] */
	private static float lineDistance(float x, float y, float[] points, int i) {
		float dx = points[i + 2] - points[i];
		float dy = points[i + 3] - points[i + 1];
		float len = (float) Math.hypot(dx, dy);
		if (len == 0) return 0;
		return ((x - points[i]) * dy - (y - points[i + 1]) * dx) / len;
	}

	/** share of the blurred pixel: 0 up to inner, 1 from outer on, smooth between */
	private static float weight(float dist, float inner, float outer) {
		// With inner equal to outer these two tests cover every distance, so the division is never
		// reached.
		if (dist <= inner) return 0;
		if (dist >= outer) return 1;
		float s = (dist - inner) / (outer - inner);
		return s * s * (3 - 2 * s);
	}

	private static void blend(ByteBuffer src, ByteBuffer blurred, int offset, float w, int direction) {
		if (direction == 1) w = 1 - w;
		// Weight 0 leaves the source bytes as they are.
		if (w == 0) return;
		for (int c = 0; c < 4; c++) {
			int a = src.get(offset + c) & 0xff;
			int b = blurred.get(offset + c) & 0xff;
			// All four bytes blend, alpha included; the result stays within 0-255.
			src.put(offset + c, (byte) Math.round(a + (b - a) * w));
		}
	}
}
