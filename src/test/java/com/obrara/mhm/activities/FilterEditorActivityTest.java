/*
 * Drives the filter editor opened from a plain Filter and checks the Filter it hands on to
 * FilterSavePreviewActivity. Each step waits until the camera_progress view is gone, because the
 * shown bitmap and the next Filter only settle once filtering has finished. The first test walks
 * brightness, contrast, black and white, undo and the original button; the second drags on the
 * curve graph and checks the All channel's points.
 */
package com.obrara.mhm.activities;

import static com.obrara.mhm.activities.FilterManagerActivityTest.filter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.Filter;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;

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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterEditorActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private FilterManager manager;
	private FilterEditorActivity activity;

	@After
	public void tearDown() {
		// Releases what startWithPhoto set up, so the next test starts without this test's photo.
		EditorTestSupport.release(app);
	}

	@Before
	public void setUp() throws Exception {
		// startWithPhoto provides the photo to filter; the filter list is then replaced by just
		// Original.
		manager = EditorTestSupport.startWithPhoto(app);
		List<FilterData> filters = new ArrayList<FilterData>();
		filters.add(filter(1, 1, "Original", false, -1));
		manager.setFilters(filters);
	}

	/** Opens the editor as the preview's Recreate button does, from a plain filter. */
	private void start() {
		FilterData recreated = new FilterData();
		recreated.mFilter = new Filter();
		Intent intent = new Intent(app, FilterEditorActivity.class).putExtra("PURPOSE", 2).putExtra("FILTER_DATA", recreated);
		activity = Robolectric.buildActivity(FilterEditorActivity.class, intent).setup().visible().get();
		// setup and visible return before the first filtering ends; waiting here keeps later
		// assertions off a half-drawn image.
		EditorTestSupport.waitFor(() -> activity.findViewById(R.id.camera_progress).getVisibility() == View.GONE);
	}

	private Bitmap shown() {
		// Reads the bitmap now on the filtering view, which the tests compare against
		// EditorTestSupport.GRAY.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageFilteringView)).getDrawable()).getBitmap();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// idleMainLooper runs the click's posted work before the wait for the progress view to
		// hide.
		ShadowLooper.idleMainLooper();
		EditorTestSupport.waitFor(() -> activity.findViewById(R.id.camera_progress).getVisibility() == View.GONE);
	}

	/**
	 * Clicking RigthButton must start FilterSavePreviewActivity, and that intent's FILTER_DATA
	 * holds the editor's current Filter.
	 */
	private Filter next() {
		activity.findViewById(R.id.RigthButton).performClick();
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(FilterSavePreviewActivity.class.getName(), preview.getComponent().getClassName());
		return ((FilterData) preview.getSerializableExtra("FILTER_DATA")).mFilter;
	}

	@Test
	public void editor_adjustBlackWhiteUndoAndNext() {
		start();
		click(R.id.AdjustButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.AdjustLayout).getVisibility());
		click(R.id.BrightnessPlusBtn);
		// One brightness step makes the grey centre more than 10 redder than GRAY.
		assertTrue(EditorTestSupport.centreRed(shown()) > EditorTestSupport.GRAY + 10);
		click(R.id.ContrastPlusBtn);
		click(R.id.ContrastMinusBtn);
		click(R.id.BWButton);

		// Undo takes back the black and white, then the two contrast steps leave contrast as it was.
		click(R.id.UndoButton);
		Filter filter = next();
		// Worked: one BrightnessPlus step gives 20, contrast plus then minus returns to 1.0, and
		// undo removed the black and white, so mBWMode is false.
		assertEquals(20, filter.mBrightness);
		assertEquals(1.0f, filter.mContrast, 0.001f);
		assertEquals(false, filter.mBWMode);

		click(R.id.OriButton);
		// The original button resets brightness to 0.
		assertEquals(0, next().mBrightness);

		// A step after the original or an undo starts from the values shown.
		click(R.id.BrightnessPlusBtn);
		// Worked: from the original's 0, one step gives 20.
		assertEquals(20, next().mBrightness);
		click(R.id.BrightnessPlusBtn);
		click(R.id.UndoButton);
		click(R.id.BrightnessPlusBtn);
		// Worked: 20 plus one step is 40, undo goes back to 20, one more step gives 40 again, so
		// the step after undo builds on the value shown, not the discarded one.
		assertEquals(40, next().mBrightness);
	}

	@Test
	public void curves_dragOnTheGraphBendsTheAllChannel() {
		start();
		click(R.id.CurvesButton);
		View graph = activity.findViewById(R.id.CurveView);
		float x = graph.getWidth() / 2f;
		float y = graph.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down at the graph's centre, move up to half its height and release there: a drag that
		// lifts the curve's middle.
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y / 2, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y / 2, 0));
		ShadowLooper.idleMainLooper();
		EditorTestSupport.waitFor(() -> activity.findViewById(R.id.camera_progress).getVisibility() == View.GONE);

		assertTrue(EditorTestSupport.centreRed(shown()) > EditorTestSupport.GRAY + 10);
		Filter filter = next();
		// The drag adds one middle point to the All curve, giving three points, and mY above 150
		// shows that point was moved upward.
		assertEquals(3, filter.mAll.size());
		assertTrue(filter.mAll.get(1).mY > 150);
	}
}
