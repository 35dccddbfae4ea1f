/*
 * Opens the update screen, whose dialog shows once setup completes, and checks both buttons. The
 * positive button only finishes the screen; the negative one opens the app's store page and also
 * finishes.
 */
package com.obrara.mhm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {

	private AppUpdateActivity open() {
		return Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
	}

	@Test
	public void laterClosesTheScreen() {
		AppUpdateActivity activity = open();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through a handler message, so the looper is idled
		// before the finishing check.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateNowOpensTheStorePage() {
		AppUpdateActivity activity = open();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.obrara.mhm", store.getDataString());
		assertTrue(activity.isFinishing());
	}
}
