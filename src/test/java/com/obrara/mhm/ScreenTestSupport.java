package com.obrara.mhm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** What a user does with a shown screen: taps what is on it and looks at it. */
public final class ScreenTestSupport {
	private ScreenTestSupport() {
	}

	/** Taps the middle of the view, as a user can only when it shows, with a size. */
	public static void click(View view) {
		// A hidden or unmeasured view would take a tap no user could make, so the test fails
		// instead.
		assertTrue("not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP comes 50 ms after the DOWN at the same point, so it reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs what the tap posts, such as a started screen.
		ShadowLooper.idleMainLooper();
	}

	/** Draws the shown screen as the phone does (native graphics); a recycled bitmap on it throws. */
	public static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero size, so the screen must already be laid out.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
