/*
 * Tests for the filter preview screen. Each test starts from a gray 80x60 photo and three filters
 * whose brightness rises with their id, and opens the screen at index 1 of the preset tab. The
 * tests move through the filters with the arrows and compare the drawn centre's red level. They
 * also save the picture after a failed share, and use the share popup's email, copy and wallpaper
 * targets. Saving and filtering run on a worker, so results are awaited by polling. The singletons
 * are released after each test.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterPreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // This runs after every test, pass or fail, so no engine or file state carries over.
        EditorTestSupport.release(app);
    }

    private FilterPreviewActivity start(String tab) throws Exception {
        FilterManager manager = EditorTestSupport.startWithPhoto(app);
        List<FilterData> filters = new ArrayList<FilterData>();
        // Ids 1 to 3 get brightness 0, 20 and 40; id 3, for example, gets 20 * (3 - 1) = 40.
        for (int id = 1; id <= 3; id++) {
            FilterData filter = new FilterData();
            filter.mServerId = id;
            filter.mLocalId = id;
            filter.mTitle = "filter " + id;
            filter.mFilter = new Filter();
            filter.mFilter.mBrightness = 20 * (id - 1);
            filters.add(filter);
        }
        manager.setFilters(filters);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterPreviewActivity.class)
                .putExtra("SELECTED_FILTER", tab).putExtra("SELECTED_FILTERED_IDX", 1);
        return Robolectric.buildActivity(FilterPreviewActivity.class, intent).setup().visible().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensAtTheChosenFilterAndEachArrowMovesOneFilter() throws Exception {
        FilterPreviewActivity activity = start("preset");
        // Idling runs the work the screen posted while starting, so the name label is set.
        ShadowLooper.idleMainLooper();
        TextView name = (TextView) activity.findViewById(R.id.FilterNameText_Bottom);
        assertEquals("filter 2", name.getText().toString());
        // This records the centre red for filter 2, for the brightness comparison at the end.
        int second = picture(activity);

        // One step left from index 1 reaches the first filter, where the left arrow hides.
        assertEquals("filter 1", press(activity, R.id.ArrowLeft));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ArrowLeft).getVisibility());
        int first = picture(activity);
        assertEquals("filter 2", press(activity, R.id.ArrowRight));
        assertEquals("filter 3", press(activity, R.id.ArrowRight));
        // At the last filter the right arrow hides.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ArrowRight).getVisibility());
        // The filters brighten with their id, so the centred picture does too.
        assertTrue(first < second && second < picture(activity));
    }

    /** Clicks a shown arrow and lets the slider's scroll run; returns the filter name then shown. */
    private static String press(FilterPreviewActivity activity, int arrow) {
        View button = activity.findViewById(arrow);
        // A click works even on a hidden or zero-sized view, so the arrow is first checked to be
        // shown with a real size.
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        button.performClick();
        // The scroll re-posts itself without a delay, so the clock is moved on one frame a task.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms move the clock on one second, each followed by a single
            // main-looper task.
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return ((TextView) activity.findViewById(R.id.FilterNameText_Bottom)).getText().toString();
    }

    /** Red level at the middle of the slider as drawn, once the filtered picture is there. */
    private static int picture(FilterPreviewActivity activity) {
        View slider = activity.findViewById(R.id.ImageGallery);
        // The bitmap matches the slider's size, so its centre is the slider's centre.
        Bitmap bitmap = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        EditorTestSupport.waitFor(() -> {
            slider.draw(new Canvas(bitmap));
            // The redraw repeats until the centre's red is at least 95 (GRAY 100 less 5).
            return EditorTestSupport.centreRed(bitmap) >= EditorTestSupport.GRAY - 5;
        });
        return EditorTestSupport.centreRed(bitmap);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takeItSavesTheFullSizePictureEvenAfterAFailedShare() throws Exception {
        FilterPreviewActivity activity = start("preset");
        // A pending recreate and no result for request code 2 put the screen in the state a failed
        // share leaves, before Take It is pressed.
        activity.pendingRecreate = true;
        activity.onNoResult(2, null);

        activity.findViewById(R.id.TakeItButton).performClick();
        // The save runs off the main thread, and its save_complete toast marks the end.
        EditorTestSupport.waitFor(() -> app.getString(R.string.save_complete).equals(EditorTestSupport.toast()));
        // The picture is saved in the save folder at the photo's full size, and media scanned.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast carries the saved file in its data.
        File saved = new File(broadcasts.get(broadcasts.size() - 1).getData().getPath());
        assertEquals(new File(AppSettings.getInstance(app).getImagePath()), saved.getParentFile());
        // A width of 80 is the photo's own width, so the saved picture was not scaled down.
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    /** Keeps the wallpaper set: Robolectric's own wallpaper shadow does not load on sdk 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * The field is static, so the bitmap set through any WallpaperManager instance stays
         * readable by the test.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = WallpaperShadow.class)
    public void sharePopupSendsTheSavedPictureAndSetsTheWallpaper() throws Exception {
        FilterPreviewActivity activity = start("preset");
        activity.findViewById(R.id.ShareButton).performClick();
        // Sharing first saves the picture, and savedImagePath is set once that is done.
        EditorTestSupport.waitFor(() -> activity.savedImagePath != null);
        View popup = activity.findViewById(R.id.SharePopupView);
        Uri picture = Uri.fromFile(new File(activity.savedImagePath));

        // Each target starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the saved
        // file's Uri.
        for (int target : new int[] { R.id.Email, R.id.Copy }) {
            assertEquals(View.VISIBLE, popup.getVisibility());
            popup.findViewById(target).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Share is pressed again so the popup is open for the next target, as the loop's first
            // check needs.
            activity.findViewById(R.id.ShareButton).performClick();
        }

        popup.findViewById(R.id.Wallpaper).performClick();
        EditorTestSupport.waitFor(() -> app.getString(R.string.change_wallpaper_complete).equals(EditorTestSupport.toast()));
        // The wallpaper is the full 80-pixel-wide picture.
        assertEquals(80, WallpaperShadow.wallpaper.getWidth());
        // Setting the wallpaper closes the popup.
        assertEquals(View.GONE, popup.getVisibility());
    }
}
