/*
 * Tests for the filter manager screen, driven by four filters put into FilterManager before each
 * test: two presets, one download and one of the user's own. The first test checks in order what
 * each tab lists, bookmarking by the star, reordering bookmarks by dragging in edit mode, deleting
 * one of the user's filters, and saving on pause. The steps share the FilterManager singleton's
 * state, so each step depends on the ones before it. The second test checks that a row opens the
 * detail screen for its tab and that the title popup switches to the market.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;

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
public class FilterManagerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FilterManager manager;

	/**
	 * A negative bookmarkOrder means not bookmarked. For example, -1 gives mBookmark false, and 0
	 * gives a bookmark in the first position.
	 */
	static FilterData filter(int serverId, int localId, String title, boolean myFilter, int bookmarkOrder) {
		FilterData data = new FilterData();
		data.mServerId = serverId;
		data.mLocalId = localId;
		data.mTitle = title;
		data.mMyFilter = myFilter;
		data.mBookmark = bookmarkOrder >= 0;
		data.mBookmarkOrder = bookmarkOrder;
		return data;
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<FilterData> filters = new ArrayList<FilterData>();
		// Warm (order 0) and Market (order 1) start as the two bookmarks. Original is not
		// bookmarked, and Mine is the only filter of the user's own.
		filters.add(filter(1, 1, "Original", false, -1));
		filters.add(filter(2, 2, "Warm", false, 0));
		filters.add(filter(1001, 3, "Market", false, 1));
		filters.add(filter(0, 4, "Mine", true, -1));
		manager = FilterManager.getInstance(app);
		manager.setFilters(filters);
	}

	private static ListView list(FilterManagerActivity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Populating the items lays out the rows, so getChildAt returns real row views.
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * This sends a single-pointer touch at x = 10, with the down time equal to the event time.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void manager_tabsBookmarkReorderDeleteAndPersist() throws Exception {
		ActivityController<FilterManagerActivity> controller = Robolectric.buildActivity(FilterManagerActivity.class).setup().visible();
		FilterManagerActivity activity = controller.get();

		// Each tab lists its own filters: the preset tab only presets, the download tab only downloads.
		assertEquals(2, list(activity, R.id.BookmarkListView).getCount());
		activity.getTabHost().setCurrentTab(1);
		// The preset tab shows Original and Warm.
		assertEquals(2, list(activity, R.id.PresetListView).getCount());
		activity.getTabHost().setCurrentTab(3);
		ListView downloads = list(activity, R.id.DownloadListView);
		assertEquals(1, downloads.getCount());
		assertEquals("Market", ((FilterData) downloads.getItemAtPosition(0)).mTitle);

		// The star of the first preset row bookmarks it.
		activity.getTabHost().setCurrentTab(1);
		list(activity, R.id.PresetListView).getChildAt(0).findViewById(R.id.BookmarkButton).performClick();
		// Bookmarking Original puts it at the front, giving Original, Warm, Market.
		assertEquals(3, manager.getBookmarks().size());
		assertEquals("Original", manager.getBookmarks().get(0).mTitle);

		// Edit mode on the bookmark tab: dragging the first row onto the last reorders the bookmarks.
		activity.getTabHost().setCurrentTab(0);
		// RigthButton switches the current tab into edit mode, where rows can be dragged.
		activity.findViewById(R.id.RigthButton).performClick();
		ListView bookmarks = list(activity, R.id.BookmarkListView);
		View first = bookmarks.getChildAt(0);
		View last = bookmarks.getChildAt(2);
		// Each touch lands one pixel below a row's top, so it falls inside that row. Dragging
		// Original from row 0 to row 2 gives Warm, Market, Original.
		touch(bookmarks, MotionEvent.ACTION_DOWN, first.getTop() + 1);
		touch(bookmarks, MotionEvent.ACTION_MOVE, last.getTop() + 1);
		touch(bookmarks, MotionEvent.ACTION_UP, last.getTop() + 1);
		assertEquals("Warm", manager.getBookmarks().get(0).mTitle);
		assertEquals("Original", manager.getBookmarks().get(2).mTitle);

		// Edit mode on my filters deletes the row; the empty tab shows its placeholder.
		activity.getTabHost().setCurrentTab(2);
		activity.findViewById(R.id.RigthButton).performClick();
		// Mine is the only row on this tab, so deleting it empties the list.
		list(activity, R.id.MyFilterListView).getChildAt(0).findViewById(R.id.DeleteButton).performClick();
		assertTrue(manager.getMyFilters().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NoneMyfilterLayout).getVisibility());
		// The toast formats filter_delete with the tab's header name.
		assertEquals(app.getString(R.string.filter_delete, app.getString(R.string.header_myfilter)), EditorTestSupport.toast());

		// Leaving the screen writes the lists to FILTERS.DAT.
		controller.pause();
		List<FilterData> saved = ImageFileManager.getInstance(app).loadFilterList();
		// Three filters remain after Mine was deleted. Original's saved order is 2, the place the
		// drag gave it.
		assertEquals(3, saved.size());
		for (FilterData data : saved) {
			if ("Original".equals(data.mTitle)) {
				assertEquals(2, data.mBookmarkOrder);
			}
		}
	}

	@Test
	public void rowOpensDetailOfItsTab_titlePopupSwitchesToMarket() {
		FilterManagerActivity activity = Robolectric.buildActivity(FilterManagerActivity.class).setup().visible().get();
		activity.getTabHost().setCurrentTab(3);
		// The first download row opens the detail screen with the tab name download and index 0
		// within that tab.
		list(activity, R.id.DownloadListView).getChildAt(0).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(FilterManagerDetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("download", detail.getStringExtra("SELECTED_FILTER"));
		assertEquals(0, detail.getIntExtra("SELECTED_FILTERED_IDX", -1));

		// A freshly inflated copy of the title popup's layout supplies a view with the
		// FilterMarketText id, which goes straight to the activity's onClick.
		activity.onClick(activity.getLayoutInflater().inflate(R.layout.header_manager_title_spinner, null).findViewById(R.id.FilterMarketText));
		// Idling runs any work the click posted, so the started market screen can be read.
		ShadowLooper.idleMainLooper();
		assertEquals(FilterMarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The manager finishes when it hands over to the market.
		assertTrue(activity.isFinishing());
	}
}
