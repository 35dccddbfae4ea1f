/*
 * Logs in to Me2Day and posts a picture through the share screen against a local server. When the
 * screen is shown, its WebView loads the server's login page. logIn sends the same form post that
 * page would, once with a wrong password and once with the right one. The redirect target of the
 * right login is passed to the WebView client's onPageStarted as the browser would, which switches
 * the screen to its upload view. Typing a message enables the send button, and /share/posts is
 * then checked for the post.
 */
package com.obrara.mhm.share.me2day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.http.RequestThread;

import localserver.LocalServer;
import localserver.OldShareEndpoints;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Me2DayUploadActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	/** What the login page's form does in the WebView: post, and read where the server sends the browser. */
	static HttpURLConnection logIn(String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RequestThread.baseUrl + "/me2day/login").openConnection();
		// Redirects are not followed, so a successful login can be seen as a Location header and a
		// failed one as a 200 page.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("user_id=" + OldShareEndpoints.ME2DAY_USER + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		return c;
	}

	@Test
	public void logsInAndPostsThePicture() throws Exception {
		RequestThread.baseUrl = LocalServer.start();
		File picture = tmp.newFile("p.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Me2DayUploadActivity activity = Robolectric.buildActivity(Me2DayUploadActivity.class,
				new Intent().putExtra(Me2DayUploadActivity.IMAGE_FILE_PATH, picture.getAbsolutePath())).setup().visible().get();
		WebView web = activity.findViewById(R.id.WebView);
		ServerTestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(RequestThread.baseUrl + "/me2day/login", shadowOf(web).getLastLoadedUrl());

		HttpURLConnection wrong = logIn("wrong");
		assertEquals(200, wrong.getResponseCode());
		assertTrue(new String(wrong.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Wrong id or password."));
		// A failed login sends no redirect, so the WebView would have no new page to start and the
		// screen stays on the form.
		assertNull(wrong.getHeaderField("Location"));

		// Only the Location from a correct login is fed in. The client's reaction to that URL is
		// what reveals UploadView.
		shadowOf(web).getWebViewClient().onPageStarted(web, logIn(OldShareEndpoints.PASSWORD).getHeaderField("Location"), null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.UploadView).getVisibility());
		// The send button is the fourth child of the first child of TitleLayout.
		View send = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.TitleLayout)).getChildAt(0)).getChildAt(3);
		assertTrue(!send.isEnabled()); // no text yet

		((EditText) activity.findViewById(R.id.Message)).setText("hello");
		assertEquals(activity.getString(R.string.share_upload), ((TextView) send).getText().toString());
		// ScreenTestSupport.click is used rather than performClick.
		ScreenTestSupport.click(send);
		ServerTestSupport.await(activity::isFinishing);
		assertEquals(activity.getString(R.string.popup_share_upload_success), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		String posts = new String(new URL(RequestThread.baseUrl + "/share/posts").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(posts.contains("\"service\":\"me2day\",\"text\":\"hello\""));
	}
}
