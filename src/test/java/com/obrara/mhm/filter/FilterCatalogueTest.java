/*
 * Checks the filter catalogue across simulated app starts. firstStart loads the bundled presets
 * and writes them to storage. restart drops the FilterManager singleton and fills a new one from
 * the saved list. The tests edit, save and restart to see what survives. Both singletons are
 * nulled before each test and released after it. External storage is reported mounted so
 * ImageFileManager can write.
 */
package com.obrara.mhm.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.obrara.mhm.storage.ImageFileManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The filter catalogue, loaded and saved the way BaseTabActivity does it. */
@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Storage is reported mounted so that saving and the externalFilterDataExists check have
		// somewhere to work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh start: no managers left over from earlier tests
		ReflectionHelpers.setStaticField(FilterManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageFileManager.class, "instance", null);
	}

	@After
	public void tearDown() {
		// Release frees what the managers hold; setUp still nulls their static fields, so every
		// test starts from new instances.
		FilterManager.getInstance(app).release();
		ImageFileManager.getInstance(app).release();
	}

	/** first start: defaults from defaultFilter.json, saved to FILTERS.DAT */
	private FilterManager firstStart() throws Exception {
		FilterManager manager = FilterManager.getInstance(app);
		manager.loadDefaultFilters();
		ImageFileManager.getInstance(app).saveFilterList(manager.getFilters());
		return manager;
	}

	/** a later start: the screens read FILTERS.DAT back */
	private FilterManager restart() throws Exception {
		// Releasing first means the filters of the manager returned below come only from the list
		// that setFilters puts in place from storage.
		FilterManager.getInstance(app).release();
		FilterManager manager = FilterManager.getInstance(app);
		manager.setFilters(ImageFileManager.getInstance(app).loadFilterList());
		return manager;
	}

	@Test
	public void firstStartLoadsPresetsAndALaterStartReadsThemBack() throws Exception {
		FilterManager manager = firstStart();
		List<FilterData> filters = manager.getFilters();
		// Six presets are expected. The assertions pick values from the bundled data to show the
		// fields were parsed: a title, a brightness of 20, three points on the all-channel curve
		// and a black-and-white flag.
		assertEquals(6, filters.size());
		assertEquals(1, filters.get(0).mServerId);
		assertEquals("Sunny", filters.get(1).mTitle);
		assertEquals(20, filters.get(1).mFilter.mBrightness);
		assertEquals(3, filters.get(1).mFilter.mAll.size());
		assertTrue(filters.get(3).mFilter.mBWMode);
		// Every preset starts bookmarked and counts as a server filter, so both views hold all
		// six.
		assertEquals(6, manager.getBookmarks().size());
		assertEquals(6, manager.getServerFilters().size());
		assertTrue(ImageFileManager.getInstance(app).externalFilterDataExists());

		manager = restart();
		assertEquals(6, manager.getFilters().size());
		// The restored Filter is compared with equals, so it must equal the saved one in value
		// after the round trip.
		assertEquals(filters.get(4).mFilter, manager.getFilters().get(4).mFilter);
		assertEquals(filters.get(5).mLocalId, manager.getFilters().get(5).mLocalId);
	}

	@Test
	public void editsPersistAcrossStarts() throws Exception {
		FilterManager manager = firstStart();
		FilterData mine = new FilterData();
		mine.mMyFilter = true;
		mine.mTitle = "Mine";
		mine.mFilter = new Filter();
		// The same object is added twice, as a user filter and as a bookmark; following six
		// presets it receives local id 7.
		manager.addFilter(mine, "myFilter");
		manager.addFilter(mine, "bookmark");
		assertEquals(7, mine.mLocalId);
		// assignServerId returns true here because 1234 is still unused; after the restart,
		// containsServerId finds it.
		assertTrue(manager.assignServerId(mine, 1234));
		FilterData sunny = manager.getServerFilters().get(1);
		// getServerFilters().get(1) is Sunny, the second preset. Its removal as a bookmark is
		// checked later: no bookmark may carry that title.
		manager.removeFilter(sunny, "bookmark");
		// drag the last bookmark to the front
		List<FilterData> bookmarks = manager.getBookmarks();
		FilterData last = bookmarks.get(bookmarks.size() - 1);
		// After the restart the test expects the moved bookmark first and Mine (local id 7)
		// second. That holds only if the new bookmark was put at the front of the list before this
		// move.
		manager.moveBookmark(last, bookmarks.size() - 1, 0);
		ImageFileManager.getInstance(app).saveFilterList(manager.getFilters());

		manager = restart();
		assertEquals(7, manager.getFilters().size());
		assertEquals(1, manager.getMyFilters().size());
		assertEquals(1234, manager.getMyFilters().get(0).mServerId);
		assertTrue(manager.containsServerId(1234));
		bookmarks = manager.getBookmarks();
		// There are six bookmarks: five presets left after Sunny's removal, plus Mine.
		assertEquals(6, bookmarks.size());
		assertEquals(last.mLocalId, bookmarks.get(0).mLocalId);
		assertEquals(7, bookmarks.get(1).mLocalId);
		for (FilterData fd : bookmarks) {
			assertFalse("Sunny".equals(fd.mTitle));
		}
	}

	@Test
	public void defaultsMergeWithSavedFiltersAndDropRetiredPresets() throws Exception {
		FilterManager manager = firstStart();
		FilterData retired = new FilterData();
		// 999 is not among the presets, so loadDefaultFilters must drop it.
		retired.mServerId = 999;
		manager.getFilters().add(retired);
		ImageFileManager.getInstance(app).saveFilterList(manager.getFilters());
		// Index 5 is preset 6. Removing it and saving again leaves presets 1 to 5 plus the 999
		// filter on storage.
		manager.getFilters().remove(manager.getFilters().get(5));
		ImageFileManager.getInstance(app).saveFilterList(manager.getFilters());

		FilterManager.getInstance(app).release();
		manager = FilterManager.getInstance(app);
		// This time a saved list exists, so loadDefaultFilters merges the presets into it instead
		// of starting from the presets alone.
		manager.loadDefaultFilters();
		// 999 is no preset any more; preset 6 is added back behind the last saved local id
		assertFalse(manager.containsServerId(999));
		assertEquals(6, manager.getFilters().size());
		FilterData noir = manager.getFilters().get(5);
		assertEquals(6, noir.mServerId);
		// The re-added preset comes back bookmarked, as it would on a first start.
		assertTrue(noir.mBookmark);
	}
}
