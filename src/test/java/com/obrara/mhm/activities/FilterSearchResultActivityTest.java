/*
 * Checks the search results screen against the test server. setUp marks external storage as
 * mounted and starts the server, and tearDown stops it. Each test opens the screen with a search
 * word and waits until the list adapter stops loading, then counts the rows. The first test also
 * waits for a row thumbnail, draws the screen and taps the row to check the extras sent to the
 * detail screen.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSearchResultActivityTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	/**
	 * Starts a visible results screen for the word and returns its list. Callers cast the adapter
	 * to FilterListAdapter2 to poll its loading flag.
	 */
	private static ListView search(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterSearchResultActivity.class);
		intent.putExtra("SEARCH_WORD", word);
		FilterSearchResultActivity activity = Robolectric.buildActivity(FilterSearchResultActivity.class, intent).setup().visible().get();
		return (ListView) activity.findViewById(R.id.SearchResultListView);
	}

	@Test
	public void listsTheMatchingFiltersDrawsThemAndOpensTheDetail() {
		ListView list = search("glow");
		ServerTestSupport.await(() -> !((FilterListAdapter2) list.getAdapter()).loading);
		// Exactly one result is expected for "glow".
		assertEquals(1, list.getAdapter().getCount());
		// Thumbnails arrive after the rows do, so the first row's image is awaited separately
		// before drawing.
		ServerTestSupport.await(() -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.ThumbImage)).getDrawable() != null);
		ScreenTestSupport.draw((android.app.Activity) list.getContext());

		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		// The detail screen receives caller id 2 and "search_result" as the filter source.
		assertEquals(2, next.getIntExtra("call_by_activity", 0));
		assertEquals("search_result", next.getStringExtra("SELECTED_FILTER"));
	}

	@Test
	public void noMatchShowsAnEmptyList() {
		ListView list = search("zzz");
		ServerTestSupport.await(() -> !((FilterListAdapter2) list.getAdapter()).loading);
		// "zzz" matches nothing, so loading ends with zero rows and no error.
		assertEquals(0, list.getAdapter().getCount());
	}
}
