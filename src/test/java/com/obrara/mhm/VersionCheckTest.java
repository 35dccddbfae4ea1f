/*
 * Checks that the launcher opens the update screen when the local server reports 9.0.0, and does
 * not when it reports the app's own 2.0.0. Each test sets the server's version, starts the
 * activity, waits for the registration reply, then scans the activities it started.
 */
package com.obrara.mhm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obrara.mhm.activities.AppUpdateActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LocalServer server;

	@Before
	public void setUp() {
		server = ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	/** Starts the app as the launcher does and waits for the server's answer to the version check. */
	private boolean opensUpdateScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class, launch).setup().get();
		// Waits up to 10 s until the registration handler holds a result, meaning the server
		// replied. settle then runs 300 ms more of looper work so that a follow-up start of the
		// update screen is queued before the scan.
		ServerTestSupport.await(() -> activity.registrationHandler != null && activity.registrationHandler.result != null);
		ServerTestSupport.settle();
		// Drains every started intent, and skips any without a component instead of reading its
		// class name.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && AppUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aNewerVersionOpensTheUpdateScreen() {
		server.store().setAppVersion("9.0.0", 1);
		assertTrue(opensUpdateScreen());
	}

	@Test
	public void theSameVersionOpensNothing() {
		server.store().setAppVersion("2.0.0", 1);
		assertFalse(opensUpdateScreen());
	}
}
