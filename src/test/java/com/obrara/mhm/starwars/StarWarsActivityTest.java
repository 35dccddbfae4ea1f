/*
 * Checks that the scrolling text screen moves its TextView upward after it starts. The test does
 * this by advancing the main looper's clock and then polling the scroll position.
 */
package com.obrara.mhm.starwars;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obrara.mhm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StarWarsActivityTest {
	@Test
	public void textScrollsUp() throws Exception {
		ActivityController<StarWarsActivity> controller = Robolectric.buildActivity(StarWarsActivity.class).setup();
		View text = controller.get().findViewById(R.id.TextView);
		int start = text.getScrollY();
		// Moves the looper's clock on 600 ms so that delayed steps of the animation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// If the scroll has not moved yet, it keeps polling for at most 100 times 50 ms, about 5
		// s.
		for (int i = 0; i < 100 && text.getScrollY() <= start; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text.getScrollY() > start);
		controller.destroy();
	}
}
