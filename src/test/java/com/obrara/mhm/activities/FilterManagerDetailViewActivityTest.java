/*
 * Exercises the filter detail screen on three filters: a preset, a market download and an own
 * filter, with before and after pictures written for the own filter. The first test runs the own
 * filter through bookmarking and the paid upload path before and after the pay pass is owned, then
 * switches type through the title popup and deletes the market filter. The second asks for the
 * empty favourites and checks the screen stays on presets. FilterManager is shared through
 * getInstance, so setUp replaces its filter list for every test.
 */
package com.obrara.mhm.activities;

import static com.obrara.mhm.activities.FilterManagerActivityTest.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obrara.mhm.MainEntryActivityTest;
import com.obrara.mhm.R;
import com.obrara.mhm.billing.playbilling.PlayBillingPopupActivity;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerDetailViewActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FilterManager manager;
	private ActivityController<FilterManagerDetailViewActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted before ImageFileManager writes the pictures below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<FilterData> filters = new ArrayList<FilterData>();
		filters.add(filter(2, 2, "Warm", false, -1));
		filters.add(filter(1001, 3, "Market", false, -1));
		filters.add(filter(0, 4, "Mine", true, -1));
		manager = FilterManager.getInstance(app);
		manager.setFilters(filters);
		ImageFileManager files = ImageFileManager.getInstance(app);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// The 4 in these names matches the second argument given for Mine, so the screen and the
		// upload path find that filter's pictures.
		for (String name : new String[] { "local_4_before.jpg", "local_4_after.jpg" }) {
			files.writeBitmapFile(picture, files.getFilterImageFolderPath() + File.separator + name, Bitmap.CompressFormat.JPEG, true);
		}
	}

	private FilterManagerDetailViewActivity start(String type) {
		Intent intent = new Intent(app, FilterManagerDetailViewActivity.class);
		intent.putExtra("SELECTED_FILTER", type);
		// Index 0 of the chosen type is shown first.
		intent.putExtra("SELECTED_FILTERED_IDX", 0);
		controller = Robolectric.buildActivity(FilterManagerDetailViewActivity.class, intent).setup().visible();
		// Lets posted layout and loading work finish before the test reads any view.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static String name(FilterManagerDetailViewActivity activity) {
		return ((TextView) activity.findViewById(R.id.FilterNameText_Bottom)).getText().toString();
	}

	@Test
	public void detail_bookmarkUploadSwitchTypeAndDelete() {
		FilterManagerDetailViewActivity activity = start("myFilter");
		assertEquals("Mine", name(activity));

		activity.findViewById(R.id.BookmarkLayout).performClick();
		// The star adds the own filter on screen to the bookmarks.
		assertTrue(manager.getBookmarks().contains(manager.getMyFilters().get(0)));

		// Upload needs the pay pass: unpaid it opens the Play popup; once the store's pass is
		// restored it hands the filter and its two pictures to the save screen.
		activity.findViewById(R.id.UploadBtn).performClick();
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayBillingPopupActivity.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getBooleanExtra("type", false));
		// Starting and destroying the main entry while it owns the pass records the purchase; the
		// loop then drains what that start opened, so the next check sees only the upload's
		// intent.
		MainEntryActivityTest.startOwning("pay_pass_01").destroy();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the start opened
		}
		activity.findViewById(R.id.UploadBtn).performClick();
		Intent save = shadowOf(app).getNextStartedActivity();
		assertEquals(FilterSaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("MANAGER", save.getStringExtra("WHERE"));
		assertEquals("Mine", ((FilterData) save.getSerializableExtra("FILTER_DATA")).mTitle);
		// The save screen gets the 40 pixel wide picture written in setUp as its preview.
		assertEquals(40, manager.getPreviewBitmap().getWidth());

		// The title popup switches to the downloads; a market filter can be deleted but not uploaded.
		activity.popupWindow.getContentView().findViewById(R.id.DownloadText).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Market", name(activity));
		// The upload button is hidden for a market filter.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.UploadBtn).getVisibility());
		activity.findViewById(R.id.DeleteButton).performClick();
		assertTrue(manager.getDownloadedFilters().isEmpty());
		// Deleting the only market filter leaves the preset and the own filter: 3 minus 1 is 2.
		assertEquals(2, manager.getFilters().size());
		// Leaving and coming back to the emptied list keeps the screen up.
		controller.pause().stop().restart().start().resume();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyTypeIsRefused() {
		FilterManagerDetailViewActivity activity = start("preset");
		// With nothing bookmarked, asking for favourites shows the no_filter toast and keeps the
		// current type.
		activity.popupWindow.getContentView().findViewById(R.id.BookmarkText).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.no_filter_in_detail_favorites), EditorTestSupport.toast());
		assertEquals("Warm", name(activity));
		// The screen stays on the presets: the star bookmarks the preset shown.
		activity.findViewById(R.id.BookmarkLayout).performClick();
		assertEquals("Warm", manager.getBookmarks().get(0).mTitle);
	}
}
