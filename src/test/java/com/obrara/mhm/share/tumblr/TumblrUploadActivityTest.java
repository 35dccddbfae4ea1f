/*
 * Uploads a picture through the Tumblr share screen against a local server that is started before
 * and stopped after each test. open stores an email and password in the "MHM" preferences and
 * writes a small JPEG. It then builds the activity on that file, types the caption and presses
 * upload. The tests read the latest toast and the server's /share/posts list to see whether a post
 * was made.
 */
package com.obrara.mhm.share.tumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.http.RequestThread;

import localserver.LocalServer;
import localserver.OldShareEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TumblrUploadActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by open, so the tests' waits and assertions can reach the screen.
	 */
	TumblrUploadActivity activity;

	@Before
	public void startServer() throws Exception {
		RequestThread.baseUrl = LocalServer.start();
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	void open(String password, String caption) throws Exception {
		// The credentials are committed before the activity is built, so the upload sends
		// whichever password the test passed in.
		RuntimeEnvironment.getApplication().getSharedPreferences("MHM", Context.MODE_PRIVATE).edit()
				.putString(TumblrUploader.TUMBLR_EMAIL_KEY, OldShareEndpoints.EMAIL).putString(TumblrUploader.TUMBLR_PASS_KEY, password).commit();
		File picture = tmp.newFile("p.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		activity = Robolectric.buildActivity(TumblrUploadActivity.class,
				new Intent().putExtra("IMAGE_FILE_PATH", picture.getAbsolutePath())).setup().get();
		((EditText) activity.findViewById(R.id.Message)).setText(caption);
		// open always presses upload, so each test starts from the moment right after the click.
		activity.findViewById(R.id.UploadBtn).performClick();
	}

	/** The app's toasts carry their text in their own view. */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static String posts() throws Exception {
		return new String(new URL(RequestThread.baseUrl + "/share/posts").openStream().readAllBytes());
	}

	@Test
	public void uploadsThePicture() throws Exception {
		open(OldShareEndpoints.PASSWORD, "sunset");
		ServerTestSupport.await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.popup_share_upload_success), toast());
		assertTrue(posts().contains("\"service\":\"tumblr\",\"text\":\"sunset\""));
	}

	@Test
	public void wrongPasswordSaysSo() throws Exception {
		open("wrong", "sunset");
		ServerTestSupport.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(activity.getString(R.string.popup_share_upload_fail), toast());
		assertFalse(activity.isFinishing());
		// "[]" is an empty post list: the refused login made no post.
		assertEquals("[]", posts());
	}

	@Test
	public void emptyCaptionIsNotSent() throws Exception {
		// A caption made only of a space is treated as empty. The hint toast is already there
		// without waiting, and the button stays enabled for another try.
		open(OldShareEndpoints.PASSWORD, " ");
		assertEquals(activity.getString(R.string.facebook_message_hint), toast());
		assertTrue(activity.findViewById(R.id.UploadBtn).isEnabled());
	}
}
