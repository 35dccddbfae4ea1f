package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obrara.mhm.R;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterMarketActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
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
	public void featuredTabListsTheServersFeaturedFiltersAndTheNoticeShowsOnce() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		ServerTestSupport.await(() -> list(activity, R.id.FeaturedListView).getCount() == 4);

		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Welcome to the filter market", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		FilterMarketActivity again = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		ServerTestSupport.await(() -> list(again, R.id.FeaturedListView).getCount() == 4);
		assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog() == notice
				|| !"Welcome to the filter market".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void newTabShowsAMoreRowThatLoadsTheNextPage() {
		for (int i = 0; i < 45; i++) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put(Store.TITLE, "Extra " + i);
			f.put(Store.SIGNATURE, "extra-" + i);
			server.store().addFilter(f);
		}
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		activity.getTabHost().setCurrentTabByTag("new");
		ListView newList = (ListView) activity.findViewById(R.id.NewListView);
		ServerTestSupport.await(() -> newList.getAdapter().getCount() == 51);

		newList.getAdapter().getView(50, null, newList).performClick();
		ServerTestSupport.await(() -> newList.getAdapter().getCount() == 57);
	}

	@Test
	public void downloadAddsTheFilterWithItsImagesAndCountsTheDownload() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		activity.getTabHost().setCurrentTabByTag("popular");
		ListView popular = (ListView) activity.findViewById(R.id.PopularListView);
		ServerTestSupport.await(() -> popular.getAdapter().getCount() == 12);

		// "Dew" (25) passes "Harbor Mist" (31) after seven downloads: the popular order changes.
		for (int i = 0; i < 7; i++) {
			server.store().filter(1004).put(Store.DOWNLOADS, 25 + i);
		}
		popular.getAdapter().getView(2, null, popular).findViewById(R.id.DownloadButton).performClick();

		assertTrue(FilterManager.getInstance(activity).containsServerId(1004));
		ServerTestSupport.await(() -> ((Number) server.store().filter(1004).get(Store.DOWNLOADS)).intValue() == 32);
		String folder = ImageFileManager.getInstance(activity).getFilterImageFolderPath();
		ServerTestSupport.await(() -> new File(folder, "server_1004_before.jpg").length() > 0
				&& new File(folder, "server_1004_after.jpg").length() > 0);
	}

	@Test
	public void titlePopupSwitchesToTheManager() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		activity.titlePopup.getContentView().findViewById(R.id.FilterManagerText).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterManagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownShowsTheErrorDialog() {
		ServerTestSupport.stop();
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		String message = activity.getString(R.string.network_error);
		ServerTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void searchOpensTheResultsAndAnEmptyFieldDoesNothing() {
		FilterMarketActivity activity = Robolectric.buildActivity(FilterMarketActivity.class).setup().get();
		activity.searchInputText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.searchInputText.setText("glow");
		activity.findViewById(R.id.SearchButton).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterSearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("glow", next.getStringExtra("SEARCH_WORD"));
	}
}
