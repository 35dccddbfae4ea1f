/*
 * Tests the save screen that names a new or existing own filter, writes its before and after
 * pictures, and can share it to the market through a test server. Filters start as Original plus
 * one own filter, Mine, whose pictures use the number 4. Preview and thumbnail bitmaps are put
 * into FilterManager before each activity starts, because the screen saves them as the filter's
 * pictures. Tests that use the market start ServerTestSupport and stop it in finally, so a failed
 * assertion does not leave the server running for the next test.
 */
package com.obrara.mhm.activities;

import static com.obrara.mhm.activities.FilterManagerActivityTest.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSaveActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FilterManager manager;

	@After
	public void tearDown() {
		EditorTestSupport.release(app);
	}

	@Before
	public void setUp() throws Exception {
		manager = EditorTestSupport.startWithPhoto(app);
		List<FilterData> filters = new ArrayList<FilterData>();
		filters.add(filter(1, 1, "Original", false, -1));
		// The bookmark test reads getBookmarks().get(0) as Mine, so Mine must start among the
		// bookmarks.
		filters.add(filter(0, 4, "Mine", true, 0));
		manager.setFilters(filters);
	}

	/** Saves with market sharing on and waits until the server refuses the name. */
	private void saveRefusedByTheServer(FilterSaveActivity activity, String name, String signature) {
		// Sets the toggle state directly instead of clicking it; the caller checks what was saved
		// after the refusal.
		activity.marketShareToggle.setSelected(true);
		activity.filterNameInput.setText(name);
		activity.signatureInput.setText(signature);
		activity.saveButton.performClick();
		// The server answers asynchronously, so await polls until the refusal toast appears.
		ServerTestSupport.await(() -> app.getString(R.string.upload_fail_and_check_filter_name).equals(EditorTestSupport.toast()));
	}

	@Test
	public void saveFilter_needsNameAndSignature_addsMyFilterWithItsImages() {
		FilterData made = new FilterData();
		made.mFilter = new Filter();
		made.mFilter.mBrightness = 40;
		manager.setPreviewBitmap(manager.getTiltShiftHigh().copy(manager.getTiltShiftHigh().getConfig(), false));
		Intent intent = new Intent(app, FilterSaveActivity.class).putExtra("FILTER_DATA", made);
		FilterSaveActivity activity = Robolectric.buildActivity(FilterSaveActivity.class, intent).setup().get();

		// The save button is enabled only when both name and signature are filled: off at first,
		// still off with a name alone, on with both.
		assertFalse(activity.saveButton.isEnabled());
		activity.filterNameInput.setText("Sunny");
		assertFalse(activity.saveButton.isEnabled());
		activity.signatureInput.setText("me");
		assertTrue(activity.saveButton.isEnabled());

		activity.saveButton.performClick();
		// Saving finishes in the background, so the test waits for the activity to finish.
		EditorTestSupport.waitFor(activity::isFinishing);
		// Index 1 because Mine already holds index 0 among own filters.
		FilterData saved = manager.getMyFilters().get(1);
		assertEquals("Sunny", saved.mTitle);
		assertEquals("me", saved.mSignature);
		assertEquals(40, saved.mFilter.mBrightness);
		ImageFileManager files = ImageFileManager.getInstance(app);
		// A filter saved only locally keeps pictures named local_ plus its mLocalId plus _before
		// and _after.
		assertTrue(new File(files.getFilterImageFolderPath(), "local_" + saved.mLocalId + "_before.jpg").exists());
		assertTrue(new File(files.getFilterImageFolderPath(), "local_" + saved.mLocalId + "_after.jpg").exists());
		assertEquals(app.getString(R.string.filter_save_complete), EditorTestSupport.toast());
	}

	@Test
	public void shareToMarket_uploadsAndKeepsTheServerId_takenNameIsRefused() {
		ServerTestSupport.start();
		try {
			manager.setPreviewBitmap(manager.getTiltShiftHigh().copy(manager.getTiltShiftHigh().getConfig(), false));
			FilterData made = new FilterData();
			made.mFilter = new Filter();
			Intent intent = new Intent(app, FilterSaveActivity.class).putExtra("FILTER_DATA", made);
			FilterSaveActivity activity = Robolectric.buildActivity(FilterSaveActivity.class, intent).setup().visible().get();
			Drawable off = activity.marketShareToggle.getDrawable().getCurrent();
			ScreenTestSupport.click(activity.marketShareToggle);
			// A real click swaps the toggle's drawable state and shows the share notice.
			assertNotSame(off, activity.marketShareToggle.getDrawable().getCurrent());
			assertTrue(activity.shareNoticeLayout.isShown());
			activity.filterNameInput.setText("Uploaded");
			activity.signatureInput.setText("sig-up");
			activity.saveButton.performClick();
			ServerTestSupport.await(activity::isFinishing);
			FilterData saved = manager.getMyFilters().get(1);
			// An uploaded filter carries a server id of at least 1000; its after picture is named
			// server_ plus that id, and no local_ copy remains.
			assertTrue(saved.mServerId >= 1000);
			String folder = ImageFileManager.getInstance(app).getFilterImageFolderPath();
			assertTrue(new File(folder, "server_" + saved.mServerId + "_after.jpg").exists());
			assertFalse(new File(folder, "local_" + saved.mLocalId + "_after.jpg").exists());

			manager.setPreviewBitmap(manager.getTiltShiftHigh().copy(manager.getTiltShiftHigh().getConfig(), false));
			// A second save under the same name with another signature must be refused, leaving
			// two own filters: Mine and Uploaded.
			FilterSaveActivity again = Robolectric.buildActivity(FilterSaveActivity.class, intent).setup().get();
			saveRefusedByTheServer(again, "Uploaded", "sig-other");
			assertEquals(2, manager.getMyFilters().size());
		} finally {
			ServerTestSupport.stop();
		}
	}

	@Test
	public void fromManager_aRefusedUploadKeepsTheFilterAndItsImages() throws Exception {
		ServerTestSupport.start();
		try {
			ImageFileManager files = ImageFileManager.getInstance(app);
			File before = new File(files.getFilterImageFolderPath(), "local_4_before.jpg");
			// Writes Mine's before picture so the test can check that a refused upload does not
			// delete it.
			files.writeBitmapFile(manager.getTiltShiftLow(), before.getPath(), Bitmap.CompressFormat.JPEG, true);
			manager.setPreviewBitmap(manager.getTiltShiftLow());
			manager.setThumbnailBitmap(manager.getTiltShiftLow());
			FilterData mine = manager.getMyFilters().get(0);
			// Mine gets a plain Filter so the intent carries filter settings to send.
			mine.mFilter = new Filter();
			Intent intent = new Intent(app, FilterSaveActivity.class).putExtra("FILTER_DATA", mine).putExtra("WHERE", "MANAGER");
			FilterSaveActivity activity = Robolectric.buildActivity(FilterSaveActivity.class, intent).setup().get();
			saveRefusedByTheServer(activity, "Dew", "me");
			// After the refusal Mine is still the only own filter and its before picture still
			// exists.
			assertEquals(1, manager.getMyFilters().size());
			assertTrue(before.exists());
		} finally {
			ServerTestSupport.stop();
		}
	}

	@Test
	public void fromManager_editsTheFilterAndItsBookmark() {
		FilterData mine = manager.getMyFilters().get(0);
		manager.setPreviewBitmap(manager.getTiltShiftLow());
		manager.setThumbnailBitmap(manager.getTiltShiftLow());
		Intent intent = new Intent(app, FilterSaveActivity.class).putExtra("FILTER_DATA", mine).putExtra("WHERE", "MANAGER");
		FilterSaveActivity activity = Robolectric.buildActivity(FilterSaveActivity.class, intent).setup().get();
		// Opened from the manager, the name field starts with the filter's current title.
		assertEquals("Mine", activity.filterNameInput.getText().toString());

		activity.marketShareToggle.setSelected(false);
		activity.filterNameInput.setText("Mine too");
		activity.signatureInput.setText("me");
		// Without market sharing the save is local and finishes within the click, so no waiting is
		// needed before the checks.
		activity.saveButton.performClick();

		assertTrue(activity.isFinishing());
		assertEquals("Mine too", manager.getMyFilters().get(0).mTitle);
		// The new title reaches the bookmark too, and the total of Original plus Mine stays 2, so
		// the edit replaced the filter rather than adding one.
		assertEquals("Mine too", manager.getBookmarks().get(0).mTitle);
		assertEquals(2, manager.getFilters().size());
	}
}
