/*
 * Tests for the filter market screen against the local server that ServerTestSupport starts before
 * each test and stops after it. The tests can change the server's store first, such as adding
 * filters or setting download counts, to shape what the screen fetches. They wait on conditions
 * while the lists load and the images download. Together they cover the featured list and its
 * thumbnails, the one-time welcome notice, paging on the new tab, downloading from the popular
 * tab, switching to the manager, the network error dialog and search.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.os.Environment;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;
import localserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterMarketActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is kept so tests can change its store before the screen fetches from it.
		server = ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	private static ListAdapter list(FilterMarketActivity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter();
	}

	@Test
	public void featuredTabListsTheServersFeaturedFiltersDrawsTheirThumbnailsAndTheNoticeShowsOnce() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().visible().get();
		// The server's store offers four featured filters, and the wait lasts until the adapter
		// holds all of them.
		ServerTestSupport.await(() -> list(activity, R.id.FeaturedListView).getCount() == 4);
		ListView featured = (ListView) activity.findViewById(R.id.FeaturedListView);
		// The wait goes on until the first row's thumbnail has a drawable, meaning its image
		// download has finished.
		ServerTestSupport.await(() -> featured.getChildCount() > 0
				&& ((ImageView) featured.getChildAt(0).findViewById(R.id.ThumbImage)).getDrawable() != null);
		// The activity is drawn once with its thumbnails in place, so drawing the rows is
		// exercised too.
		ScreenTestSupport.draw(activity);

		// Only one welcome notice is shown, and its negative button dismisses it.
		assertEquals(1, notices());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		FilterMarketActivity again = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		ServerTestSupport.await(() -> list(again, R.id.FeaturedListView).getCount() == 4);
		// Shown dialogs add up over the whole test, so a count still at 1 means the second screen
		// showed no notice.
		assertEquals(1, notices());
	}

	private static long notices() {
		// Only alert dialogs whose message is the welcome text are counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "Welcome to the filter market".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	@Test
	public void newTabShowsAMoreRowThatLoadsTheNextPage() {
		// Forty-five extra filters are added, so the new tab has more than one page to fetch.
		for (int i = 0; i < 45; i++) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put(Store.TITLE, "Extra " + i);
			f.put(Store.SIGNATURE, "extra-" + i);
			server.store().addFilter(f);
		}
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		activity.getTabHost().setCurrentTabByTag("new");
		ListView newList = (ListView) activity.findViewById(R.id.NewListView);
		// 51 rows means the first page plus a More row at index 50.
		ServerTestSupport.await(() -> newList.getAdapter().getCount() == 51);

		// Clicking the More row's view fetches the next page, and the list then grows to 57 rows.
		newList.getAdapter().getView(50, null, newList).performClick();
		ServerTestSupport.await(() -> newList.getAdapter().getCount() == 57);
	}

	private static ListView popular(FilterMarketActivity activity, int rows) {
		activity.getTabHost().setCurrentTabByTag("popular");
		ListView popular = (ListView) activity.findViewById(R.id.PopularListView);
		// The wait covers the fetch that switching to the popular tab triggers.
		ServerTestSupport.await(() -> popular.getAdapter().getCount() == rows);
		return popular;
	}

	@Test
	public void downloadAddsTheFilterWithItsImagesAndCountsTheDownload() {
		// popular order: Amber Dusk 40, Harbor Mist 31, Dew 30
		server.store().filter(1004).put(Store.DOWNLOADS, 30);
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		ListView popular = popular(activity, 12);
		// The download button on the third row downloads Dew.
		popular.getAdapter().getView(2, null, popular).findViewById(R.id.DownloadButton).performClick();

		// The filter is in FilterManager right after the click, before its images finish
		// downloading.
		assertTrue(FilterManager.getInstance(activity).containsServerId(1004));
		String folder = ImageFileManager.getInstance(activity).getFilterImageFolderPath();
		// Both images arrive in the filter image folder, named server_<id>_before.jpg and
		// server_<id>_after.jpg.
		ServerTestSupport.await(() -> new File(folder, "server_1004_before.jpg").length() > 0
				&& new File(folder, "server_1004_after.jpg").length() > 0);

		// Dew now ties Harbor Mist at 31 and comes first by id
		ServerTestSupport.await(() -> ((Number) server.store().filter(1004).get(Store.DOWNLOADS)).intValue() == 31);
		FilterMarketActivity again = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		// A new screen fetches the popular order again, and the adapter's filters field holds it.
		FilterListAdapter2 list = (FilterListAdapter2) popular(again, 12).getAdapter();
		assertEquals("Dew", list.filters.get(1).mTitle);
	}

	@Test
	public void titlePopupSwitchesToTheManager() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		// Clicking the manager entry in the title popup starts the manager screen and finishes the
		// market.
		activity.titlePopup.getContentView().findViewById(R.id.FilterManagerText).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterManagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownShowsTheErrorDialog() {
		// The server is stopped before the screen opens, so its first fetch fails.
		ServerTestSupport.stop();
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		String message = activity.getString(R.string.network_error);
		// The wait ends when the latest dialog is an alert that shows the network_error message.
		ServerTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void searchOpensTheResultsAndAnEmptyFieldDoesNothing() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		// Searching with an empty field starts no screen.
		activity.searchInputText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.searchInputText.setText("glow");
		activity.findViewById(R.id.SearchButton).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterSearchResultActivity.class.getName(), next.getComponent().getClassName());
		// The typed word goes to the results screen in the SEARCH_WORD extra.
		assertEquals("glow", next.getStringExtra("SEARCH_WORD"));
	}
}
