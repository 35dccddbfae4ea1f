/*
 * Tests NativeImageFilter.getSpline, which turns control points given as flat x,y shorts into a
 * 256-entry lookup table. It also tests TiltShiftHelper.applyTiltShift, which blends a sharp and a
 * blurred bitmap through a circle or line mask. Solid red is passed as the sharp image and solid
 * blue as the blurred one, so each pixel shows which source won.
 */
package com.obrara.mhm.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obrara.mhm.tiltshift.CircleTiltSettings;
import com.obrara.mhm.tiltshift.LineTiltSettings;
import com.obrara.mhm.tiltshift.TiltShiftHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The curve spline and the tilt-shift blend as TiltShiftHelper calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImageFilterTest {

	@Test
	public void splinePassesThroughItsPointsAndStaysMonotone() {
		// The pairs are 0→10, 60→30, 64→200, 200→210 and 255→250. The steep rise between 60 and 64
		// checks that the curve still never falls.
		short[] points = { 0, 10, 60, 30, 64, 200, 200, 210, 255, 250 };
		short[] spline = NativeImageFilter.getSpline(points);
		assertEquals(256, spline.length);
		for (int i = 0; i < points.length; i += 2) {
			// points[i] is an x and points[i + 1] its y, so the table entry at x must equal y
			// exactly.
			assertEquals(points[i + 1], spline[points[i]]);
		}
		for (int i = 1; i < 256; i++) {
			assertTrue("level " + i, spline[i] >= spline[i - 1]);
		}
	}

	@Test
	public void splineIsFlatOutsideItsPointsAndIgnoresTheirOrder() {
		// The points come out of order, 200→180 before 50→40. Below 50 the table must hold 40, and
		// above 200 it must hold 180.
		short[] spline = NativeImageFilter.getSpline(new short[] { 200, 180, 50, 40 });
		assertEquals(40, spline[0]);
		assertEquals(40, spline[50]);
		assertEquals(180, spline[200]);
		assertEquals(180, spline[255]);
	}

	private static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void circleTiltKeepsTheFocusSharpAndBlursOutside() {
		CircleTiltSettings circle = new CircleTiltSettings();
		circle.center.set(50, 50);
		circle.innerRadius = 20;
		circle.outerRadius = 40;
		// Inside innerRadius 20 the red stays. Beyond outerRadius 40, as at the corner (2, 2),
		// blue wins. (50, 80) lies 30 from the centre, between the radii, so there both colours
		// mix.
		Bitmap out = TiltShiftHelper.applyTiltShift(solid(Color.RED), solid(Color.BLUE), circle);
		assertEquals(Color.RED, out.getPixel(50, 50));
		assertEquals(Color.BLUE, out.getPixel(2, 2));
		int between = out.getPixel(50, 80);
		assertTrue(Color.red(between) > 0 && Color.blue(between) > 0);

		// Direction 1 swaps the roles: the centre takes the blurred image and the outside the
		// sharp one.
		circle.direction = 1;
		out = TiltShiftHelper.applyTiltShift(solid(Color.RED), solid(Color.BLUE), circle);
		assertEquals(Color.BLUE, out.getPixel(50, 50));
		assertEquals(Color.RED, out.getPixel(2, 2));
	}

	@Test
	public void lineTiltKeepsTheBandSharpAndBlursBeyondTheOuterLines() {
		LineTiltSettings line = new LineTiltSettings();
		// LineGridTool's layout: focus lines 10 px, outer lines 30 px from the middle (y = 50)
		line.points = new float[] { -300, 40, 400, 40, -300, 60, 400, 60, -300, 20, 400, 20, -300, 80, 400, 80 };
		Bitmap out = TiltShiftHelper.applyTiltShift(solid(Color.RED), solid(Color.BLUE), line);
		assertEquals(Color.RED, out.getPixel(10, 50));
		// y 59 lies just inside the band edge at 60.
		assertEquals(Color.RED, out.getPixel(90, 59));
		assertEquals(Color.BLUE, out.getPixel(10, 5));
		assertEquals(Color.BLUE, out.getPixel(90, 95));
	}
}
