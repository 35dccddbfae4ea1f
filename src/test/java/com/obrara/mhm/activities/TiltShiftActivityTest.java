package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.filter.FilterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltShiftActivityTest {
	/**
	 * Integer mean of the grey and of white, the level a blur should give when it mixes the
	 * alternating grey and white columns equally.
	 */
	private static final int GRAY_AND_WHITE = (EditorTestSupport.GRAY + 255) / 2;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, so the next test starts without this test's editor state.
		EditorTestSupport.release(app);
	}

	/**
	 * Made visible and focused so the views are laid out; the ring must have a non-zero size
	 * before touch events can hit it.
	 */
	private TiltShiftActivity start() {
		return Robolectric.buildActivity(TiltShiftActivity.class, new Intent(app, TiltShiftActivity.class))
				.setup().visible().windowFocusChanged(true).get();
	}

	@Test
	public void doneAppliesTheBlendToThePhotoAndRemembersTheSettings() throws Exception {
		FilterManager manager = EditorTestSupport.startWithPhoto(app);
		// White stripes on the grey photo: the blur mixes them, the sharp part keeps them.
		Bitmap photo = manager.getTiltShiftCopy();
		// Only even columns turn white; odd ones keep the grey, so where the picture stays sharp,
		// x = 0 is white and x = 1 is grey.
		for (int x = 0; x < photo.getWidth(); x += 2) {
			for (int y = 0; y < photo.getHeight(); y++) {
				photo.setPixel(x, y, Color.WHITE);
			}
		}
		TiltShiftActivity activity = start();
		View ring = activity.findViewById(R.id.CircleLineView);
		View picture = activity.findViewById(R.id.ResultImageView);
		assertTrue(ring.isShown() && ring.getWidth() > 0 && ring.getHeight() > 0);
		// The ring starts in the middle of its view; drag it a quarter in from the picture's lower left corner.
		float x = picture.getLeft() - ring.getLeft() + picture.getWidth() / 4f;
		float y = picture.getTop() - ring.getTop() + picture.getHeight() * 3 / 4f;
		// The press lands on the ring's centre, where the ring starts, so the move drags the ring
		// rather than starting elsewhere.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight() / 2f, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
		// Flips the blur direction, so the circle's inside is blurred and the outside stays sharp.
		activity.findViewById(R.id.DirectionButton).performClick();
		ScreenTestSupport.click(activity.findViewById(R.id.RigthButton));

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap tilted = manager.getTiltShiftHigh();
		// Turned round, the circle blurs its inside, where it was dragged on the picture, and keeps the edges sharp.
		assertEquals(GRAY_AND_WHITE, Color.red(tilted.getPixel(20, 45)), 3);
		assertEquals(255, Color.red(tilted.getPixel(0, 0)));
		assertEquals(EditorTestSupport.GRAY, Color.red(tilted.getPixel(1, 0)));
		// The next visit starts where this one ended.
		assertTrue(start().<ToggleButton>findViewById(R.id.DirectionButton).isChecked());
	}
}
