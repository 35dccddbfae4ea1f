/*
 * Runs the save-preview screen end to end under Robolectric with native graphics. The shared
 * editor helper loads a photo into the filter manager, and the screen opens with a filter whose
 * brightness is 60. The test then waits for the filtered bitmap, saves it and shares it. It goes
 * on to the save screen and leaves through the back-key dialog. The steps must run in this order
 * because each one uses state the previous step left behind: the filtered bitmap, the share popup
 * and the manager's preview bitmap. tearDown releases the helper's state after each test.
 */
package com.obrara.mhm.activities;

import static com.obrara.mhm.activities.FilterManagerActivityTest.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSavePreviewActivityTest {
	/**
	 * The Robolectric application, used by every call into the editor helper and by the package
	 * and activity shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after each test, whether it passed or failed, so that the photo and manager state
		// do not carry into later tests.
		EditorTestSupport.release(app);
	}

	@Test
	public void savePreview_showsResult_savesPicture_nextOpensSave_backAsks() throws Exception {
		FilterManager manager = EditorTestSupport.startWithPhoto(app);
		List<FilterData> filters = new ArrayList<FilterData>();
		// Gives the manager a one-entry filter list before the screen starts, using the builder
		// from the manager test.
		filters.add(filter(1, 1, "Original", false, -1));
		manager.setFilters(filters);
		FilterData made = new FilterData();
		made.mFilter = new Filter();
		// Brightness 60 is the value checked twice later: the centre pixel must come out brighter,
		// and the data handed to the save screen must still carry 60.
		made.mFilter.mBrightness = 60;
		Intent intent = new Intent(app, FilterSavePreviewActivity.class).putExtra("FILTER_DATA", made).putExtra("FILTERED_BITMAP", true);
		FilterSavePreviewActivity activity = Robolectric.buildActivity(FilterSavePreviewActivity.class, intent).setup().visible().get();

		// The engine's result replaces the photo and is brighter.
		EditorTestSupport.waitFor(() -> activity.filteredBitmap != manager.getTiltShiftHigh());
		// The red channel must exceed GRAY by more than 20, so small rounding in the engine cannot
		// pass for a brightened picture.
		assertTrue(EditorTestSupport.centreRed(activity.filteredBitmap) > EditorTestSupport.GRAY + 20);

		activity.findViewById(R.id.TakeItButton).performClick();
		// The save finishes later than the click, so the toast is polled for and only then
		// asserted.
		EditorTestSupport.waitFor(() -> app.getString(R.string.save_complete).equals(EditorTestSupport.toast()));
		assertEquals(app.getString(R.string.save_complete), EditorTestSupport.toast());

		activity.findViewById(R.id.ShareButton).performClick();
		// The popup is checked only once the activity holds a shared file path.
		EditorTestSupport.waitFor(() -> activity.sharedFilePath != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SharePopupView).getVisibility());
		// Back while the popup is open hides only the popup: the activity stays open, and the
		// later steps go on using it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findViewById(R.id.SharePopupView).getVisibility());

		// Facebook (installed) is handed the picture
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// Registering the package with the shadow package manager makes that share target count as
		// installed on the next open of the popup.
		shadowOf(app.getPackageManager()).installPackage(facebookApp);
		activity.findViewById(R.id.ShareButton).performClick();
		// The back key hid the popup, so this second click must show it again before the target is
		// tapped.
		EditorTestSupport.waitFor(() -> activity.findViewById(R.id.SharePopupView).getVisibility() == View.VISIBLE);
		ScreenTestSupport.click(activity.findViewById(R.id.Facebook));
		Intent facebook = shadowOf(app).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		// The stream extra is a file Uri. Decoding that file and comparing its width with the
		// filtered bitmap shows the shared file holds this picture.
		Bitmap sent = BitmapFactory.decodeFile(((Uri) facebook.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(activity.filteredBitmap.getWidth(), sent.getWidth());

		// The header's right button moves on to the save screen. The filter data must arrive with
		// brightness 60, and the manager's preview must take the filtered bitmap's width.
		activity.findViewById(R.id.RigthButton).performClick();
		Intent save = shadowOf(app).getNextStartedActivity();
		assertEquals(FilterSaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(60, ((FilterData) save.getSerializableExtra("FILTER_DATA")).mFilter.mBrightness);
		assertEquals(activity.filteredBitmap.getWidth(), manager.getPreviewBitmap().getWidth());

		// Back asks first; confirming leaves the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the screen itself no longer finishes at once; it opens a confirm dialog, fetched
		// here as the latest dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive click posted before the finishing
		// check.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
