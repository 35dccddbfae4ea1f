/*
 * Checks that a bitmap put into the FileCache singleton under a URL comes back from get with its
 * size and colour.
 */
package com.obrara.mhm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics keeps real pixel data, so getPixel below reads the stored colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCacheTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aPutBitmapIsReadBackUnderItsKey() throws Exception {
		// The shared instance is first pointed at this test's temporary folder.
		FileCache cache = FileCache.getInstance();
		cache.init(tmp.getRoot().getAbsolutePath(), 400, 30);
		Bitmap thumb = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.RED);
		cache.put(thumb, "http://example.com/a.jpg");

		Bitmap read = cache.get("http://example.com/a.jpg");
		assertNotNull("the cache never hits", read);
		assertEquals(90, read.getWidth());
		// The centre pixel checks that content, not only width, survived the round trip.
		assertEquals(Color.RED, read.getPixel(45, 45));
	}
}
