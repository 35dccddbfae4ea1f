/*
 * Walks through the Tumblr log-in screen as a user would. TumblrUploader.reqAuthorization starts
 * TumblrAuthorizationActivity, which the test builds from the intent the application recorded. The
 * screen's log-in button stays disabled until both email and password are filled in. A wrong
 * password must show the login-fail toast and leave the screen open. The right one must close it
 * and save the password in the "MHM" preferences.
 */
package com.obrara.mhm.share.tumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.http.RequestThread;

import localserver.LocalServer;
import localserver.OldShareEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TumblrAuthorizationActivityTest {
	@After
	public void stopServer() {
		LocalServer.stop();
	}

	@Test
	public void wrongPasswordSaysSoThenTheRightOneLogsIn() throws Exception {
		RequestThread.baseUrl = LocalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the uploader is handed the screen it works for, as the other share helpers are
		TumblrUploader uploader = new TumblrUploader(Robolectric.buildActivity(Activity.class).setup().get());
		uploader.reqAuthorization();
		TumblrAuthorizationActivity activity = Robolectric.buildActivity(TumblrAuthorizationActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The log-in button is the fourth child of the first child of TitleLayout.
		View logIn = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.TitleLayout)).getChildAt(0)).getChildAt(3);
		((EditText) activity.findViewById(R.id.EmailInput)).setText(OldShareEndpoints.EMAIL);
		assertFalse(logIn.isEnabled()); // no password yet

		((EditText) activity.findViewById(R.id.PasswordInput)).setText("wrong");
		logIn.performClick();
		// Waits at most about 3 s for the first toast, idling the main looper so the reply handler
		// can run and show it.
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.share_login_fail), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.PasswordInput)).setText(OldShareEndpoints.PASSWORD);
		logIn.performClick();
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		// Reads back what the successful log-in saved, under TUMBLR_PASS_KEY in the "MHM"
		// preferences.
		assertEquals(OldShareEndpoints.PASSWORD,
				app.getSharedPreferences("MHM", Context.MODE_PRIVATE).getString(TumblrUploader.TUMBLR_PASS_KEY, ""));
	}
}
