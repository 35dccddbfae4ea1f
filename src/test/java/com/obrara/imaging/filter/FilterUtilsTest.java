/*
 * Checks the Gaussian blur filter on a 40 by 20 bitmap whose left half is black and right half
 * white, and that an unknown filter name is refused. The blur must soften the edge near the middle
 * while leaving pixels farther away than its radius untouched.
 */
package com.obrara.imaging.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The "Gaussian blur" GaussianBlurTask runs before the tilt-shift blend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterUtilsTest {

	@Test
	public void gaussianBlurSpreadsAnEdgeWithinItsRadius() {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		for (int y = 0; y < 20; y++) {
			for (int x = 20; x < 40; x++) {
				b.setPixel(x, y, Color.WHITE);
			}
		}
		ImageProcessor processor = ImageProcessor.getInstance();
		processor.configure(2, 1);
		// The assertions read b back, so the blur is expected to be written into the source bitmap
		// set just after this call.
		FilterUtils.applyFilter(RuntimeEnvironment.getApplication(), "Gaussian blur", new float[] { 8f }, 40, 20);
		FilterUtils.setSource(RuntimeEnvironment.getApplication(), b);
		processor.release();

		int left = Color.red(b.getPixel(18, 10));
		int right = Color.red(b.getPixel(21, 10));
		// Worked: the edge lies between x 19 and 20, so x 18 on the black side gains some white
		// but stays below mid grey, and x 21 on the white side loses some but stays above it.
		assertTrue(left > 0 && left < 128);
		assertTrue(right > 128 && right < 255);
		// farther than the radius nothing changes
		assertEquals(0, Color.red(b.getPixel(2, 10)));
		assertEquals(255, Color.red(b.getPixel(37, 10)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownFilterIsRefused() {
		// Sepia is not a name applyFilter knows, so it throws IllegalArgumentException.
		FilterUtils.applyFilter(RuntimeEnvironment.getApplication(), "Sepia", new float[0], 1, 1);
	}
}
