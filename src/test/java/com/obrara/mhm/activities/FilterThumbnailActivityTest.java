/*
 * Tests the filter thumbnail screen, which lists filters in tabs. start() gives the FilterManager
 * singleton two filters, "filter 1" and "filter 2", plus a blank 120x160 image, then opens the
 * screen. The tests cover the preset tab's rows and the preview a row opens, the header toggle
 * between list and grid, the two bottom buttons, and the first-visit help overlay. Before each
 * test the settings singleton is cleared, so every test starts with no remembered settings.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.ImageFilteringView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterThumbnailActivityTest {

    @org.junit.Before
    public void freshSettings() throws Exception {
        // Setting the private static instance to null forces the next settings read to build a new
        // object.
        java.lang.reflect.Field f = com.obrara.mhm.settings.AppSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private FilterThumbnailActivity start() {
        FilterManager manager = FilterManager.getInstance(RuntimeEnvironment.getApplication());
        List<FilterData> filters = new ArrayList<FilterData>();
        // Server ids 1 and 2 with matching titles. The list test later relies on the second title
        // to prove a reused row was rebound.
        for (int id = 1; id <= 2; id++) {
            FilterData filter = new FilterData();
            filter.mServerId = id;
            filter.mTitle = "filter " + id;
            filters.add(filter);
        }
        manager.setFilters(filters);
        // A blank ARGB bitmap gives the thumbnail views a picture to filter.
        manager.setImage("photo.jpg", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        return Robolectric.buildActivity(FilterThumbnailActivity.class).setup().visible().get();
    }

    @Test
    public void tabsShowFilteredThumbnailsAndATapOpensThePreview() {
        FilterThumbnailActivity activity = start();
        activity.getTabHost().setCurrentTabByTag("preset");
        ListView list = (ListView) activity.findViewById(R.id.PresetListView);
        // getView is called directly, so the row is bound without a layout pass, and its icon must
        // already hold a drawable.
        View row = list.getAdapter().getView(0, null, list);
        ImageFilteringView icon = (ImageFilteringView) row.findViewById(R.id.ListIcon);
        assertTrue(icon.getDrawable() != null);

        // Tapping the row background opens the preview for index 0 of the preset tab.
        row.findViewById(R.id.MainBg).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("preset", started.getStringExtra("SELECTED_FILTER"));
        assertEquals(0, started.getIntExtra("SELECTED_FILTERED_IDX", -1));
    }

    @Test
    public void headerButtonSwitchesToTheGridAndBackAndTheListRebindsItsRows() {
        FilterThumbnailActivity activity = start();
        activity.getTabHost().setCurrentTabByTag("preset");
        ScreenTestSupport.click(activity.findViewById(R.id.RigthButton));

        ListView grid = (ListView) activity.findViewById(R.id.PresetGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.PresetListView).getVisibility());
        View cellPicture = grid.getChildAt(0).findViewById(R.id.ListIcon);
        // A non-zero size proves the grid cell was really laid out, not just created.
        assertTrue("grid picture has no size", cellPicture.getWidth() > 0 && cellPicture.getHeight() > 0);
        // The choice persists: default_list_type becomes 1 for the grid, while 0 is only the
        // fallback passed to the read.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("default_list_type", 0));

        // back to the list, where a scrolled-out row is bound again to another filter
        ScreenTestSupport.click(activity.findViewById(R.id.RigthButton));
        ListView list = (ListView) activity.findViewById(R.id.PresetListView);
        View row = list.getAdapter().getView(0, null, list);
        // Passing the row built for position 0 as the convert view for position 1 checks reuse:
        // the same view must now show "filter 2".
        list.getAdapter().getView(1, row, list);
        assertEquals("filter 2", ((TextView) row.findViewById(R.id.FilterName)).getText().toString());
    }

    @Test
    public void bottomButtonsOpenTheEditorAndTheMarket() {
        FilterThumbnailActivity activity = start();
        activity.findViewById(R.id.BottomMakeYourOwnFilterButton).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The make-your-own button opens the editor with PURPOSE 1.
        assertEquals(1, editor.getIntExtra("PURPOSE", 0));

        activity.findViewById(R.id.BottomFilterMarketButton).performClick();
        assertEquals(FilterMarketActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsOnFirstVisitAndStepsThroughItsBalloons() {
        FilterThumbnailActivity activity = start();
        View help = activity.findViewById(R.id.helpView);
        // With settings just cleared this counts as a first visit, so the help overlay shows.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpBalloonView2).getVisibility());
        // Three taps in all: the first shows the second balloon, and after the third the overlay
        // is gone.
        help.performClick();
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        // A second start inside the same test keeps the settings written by the first, so the help
        // stays hidden on a later visit.
        assertEquals(View.GONE, start().findViewById(R.id.helpView).getVisibility());
    }
}
