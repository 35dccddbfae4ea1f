package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ToggleButton;

import com.obrara.mhm.R;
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
	private static final int GRAY_AND_WHITE = (EditorTestSupport.GRAY + 255) / 2;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		EditorTestSupport.release(app);
	}

	private TiltShiftActivity start() {
		return Robolectric.buildActivity(TiltShiftActivity.class, new Intent(app, TiltShiftActivity.class))
				.setup().visible().windowFocusChanged(true).get();
	}

	@Test
	public void doneAppliesTheBlendToThePhotoAndRemembersTheSettings() throws Exception {
		FilterManager manager = EditorTestSupport.startWithPhoto(app);
		// White stripes on the grey photo: the blur mixes them, the sharp part keeps them.
		Bitmap photo = manager.getTiltShiftCopy();
		for (int x = 0; x < photo.getWidth(); x += 2) {
			for (int y = 0; y < photo.getHeight(); y++) {
				photo.setPixel(x, y, Color.WHITE);
			}
		}
		TiltShiftActivity activity = start();
		activity.findViewById(R.id.DirectionButton).performClick();
		activity.findViewById(R.id.RigthButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap tilted = manager.getTiltShiftHigh();
		// Turned round, the circle blurs its inside and keeps the edges sharp.
		assertEquals(GRAY_AND_WHITE, Color.red(tilted.getPixel(40, 30)), 3);
		assertEquals(255, Color.red(tilted.getPixel(0, 0)));
		assertEquals(EditorTestSupport.GRAY, Color.red(tilted.getPixel(1, 0)));
		// The next visit starts where this one ended.
		assertTrue(start().<ToggleButton>findViewById(R.id.DirectionButton).isChecked());
	}
}
