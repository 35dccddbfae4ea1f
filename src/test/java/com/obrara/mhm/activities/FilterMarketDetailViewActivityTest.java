/*
 * Tests for the market's detail screen, opened the way the market opens it. The market screen
 * starts against the local server, and the test waits for its four featured rows and taps the
 * first. The intent the market would have started then builds the detail activity. The tests check
 * the shown filter's name, paging on to the next listed filter, and that install downloads both
 * images and adds the filter.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Environment;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.File;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterMarketDetailViewActivityTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh start: no managers left over from earlier tests
		ReflectionHelpers.setStaticField(FilterManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageFileManager.class, "instance", null);
		// Each test gets its own local server, which the after method stops.
		ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	/** Opens the detail the way the market does: a tap on the first featured row. */
	private FilterMarketDetailViewActivity openFromMarket() {
		FilterMarketActivity market = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		ListView featured = (ListView) market.findViewById(R.id.FeaturedListView);
		// Waiting for all four rows makes row 0 hold its data before the tap.
		ServerTestSupport.await(() -> featured.getAdapter().getCount() == 4);
		featured.getAdapter().getView(0, null, featured).performClick();
		// This is the intent the market started for the tapped row, with its extras for the detail
		// screen.
		Intent detail = shadowOf(market).getNextStartedActivity();
		return Robolectric.buildActivity(FilterMarketDetailViewActivity.class, detail).setup().visible().get();
	}

	@Test
	public void drawsTheBeforeAndAfterPicturesAndPagesThroughTheListedFilters() {
		FilterMarketDetailViewActivity detail = openFromMarket();
		TextView name = (TextView) detail.findViewById(R.id.FilterNameText_Bottom);
		// The first featured filter is Amber Dusk.
		assertEquals("Amber Dusk", name.getText().toString());
		// The wait lasts until the first page's after-image has a drawable, so drawing covers the
		// loaded pictures.
		ServerTestSupport.await(() -> detail.imageGallery.getChildCount() > 0
				&& ((ImageView) detail.imageGallery.getChildAt(0).findViewById(R.id.AfterImage)).getDrawable() != null);
		ScreenTestSupport.draw(detail);

		// a swipe (the arrows fling the gallery, which never settles under a paused clock)
		detail.imageGallery.setSelection(1);
		// Selecting page 1 moves to the next listed filter, Dew.
		ServerTestSupport.await(() -> "Dew".equals(name.getText().toString()));
		// The left arrow appears once the shown filter is no longer the first.
		assertEquals(View.VISIBLE, detail.arrowLeft.getVisibility());
	}

	@Test
	public void installDownloadsBothImagesAndAddsTheFilter() {
		FilterMarketDetailViewActivity detail = openFromMarket();
		detail.downloadButton.performClick();

		// Amber Dusk has server id 1001, and the wait lasts until the install has added it.
		ServerTestSupport.await(() -> FilterManager.getInstance(detail).containsServerId(1001));
		String folder = ImageFileManager.getInstance(detail).getFilterImageFolderPath();
		assertTrue(new File(folder, "server_1001_before.jpg").length() > 0);
		assertTrue(new File(folder, "server_1001_after.jpg").length() > 0);
		// The button shows the installed label once the install is done.
		assertEquals(detail.getString(R.string.btn_installed), detail.downloadButton.getText().toString());
	}
}
