/*
 * Logs the share accounts in and out through the app's screens against a local HTTP server and
 * checks that uploads arrive. setUp starts LocalServer, points each service's baseUrl at a path on
 * it, makes AsyncTasks run inline, clears the share and network singletons and builds a
 * SettingActivity to start log-ins from. submitLogin posts the log-in form and returns the
 * redirect target. completeOAuth feeds that target to the web screen's WebViewClient and hands the
 * web screen's result back to the authorization screen. Uploads are polled from the server's
 * /share/posts list.
 */
package com.obrara.mhm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ScreenTestSupport;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.activities.SettingActivity;
import com.obrara.mhm.oauth.OAuthAuthorizationActivity;
import com.obrara.mhm.oauth.OAuthAuthorizeWebActivity;
import com.obrara.mhm.share.engine.NetworkEngine;
import com.obrara.mhm.share.facebook.Facebook;
import com.obrara.mhm.share.facebook.FacebookUploadActivity;
import com.obrara.mhm.share.flickr.FlickrAuthHelper;
import com.obrara.mhm.share.tumblr.TumblrShareProvider;
import com.obrara.mhm.share.twitter.TwitterAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareAccountsTest {
	private String server;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		// start returns the base URL; each service gets its own path prefix under it, so one
		// server answers all four.
		server = LocalServer.start();
		TwitterAuth.baseUrl = server + "/twitter";
		TumblrShareProvider.baseUrl = server + "/tumblr";
		FlickrAuthHelper.baseUrl = server + "/flickr";
		Facebook.baseUrl = server + "/facebook";
		// The background work of AsyncTasks runs inline on the calling thread; results they post
		// to the main looper still need idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// singletons of an earlier test hold that test's context and looper
		ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
		ReflectionHelpers.setStaticField(NetworkEngine.class, "instance", null);
		// Built last, after the singletons are cleared, so any manager the screen creates is a
		// fresh one.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		LocalServer.stop();
	}

	/** What the user does on the service's page: posts the log-in form, answers where the page redirects. */
	private String submitLogin(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header can be read; the server must answer
		// 302 or the assertion fails.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write("email=tester%40example.com&password=secret".getBytes("UTF-8"));
		out.close();
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private void idle() {
		// Runs everything queued on the main looper, such as posted AsyncTask results and activity
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File picture() throws Exception {
		File picture = new File(settings.getCacheDir(), "shared.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8 by 8 blank JPEG is enough for an upload. Every call overwrites the same file name
		// in the cache folder.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return picture;
	}

	private String uploads() throws Exception {
		InputStream in = new URL(server + "/share/posts").openStream();
		// The \A delimiter makes next() return the whole stream as one token.
		String uploads = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return uploads;
	}

	/** Runs the OAuth screens the log-in started, against the stand-in. */
	private void completeOAuth() throws Exception {
		Intent start = shadowOf(settings).getNextStartedActivity();
		OAuthAuthorizationActivity auth = Robolectric.buildActivity(OAuthAuthorizationActivity.class, start).setup().get();
		idle();
		// The authorization screen starts the web screen for a result; its intent is kept so the
		// result can be routed back.
		Intent webIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
		OAuthAuthorizeWebActivity web = Robolectric.buildActivity(OAuthAuthorizeWebActivity.class, webIntent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.WebView);
		String page = shadowOf(webView).getLastLoadedUrl();
		// The redirect target is given to shouldOverrideUrlLoading as if the page had navigated
		// there; the web screen must then be finishing.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, submitLogin(page));
		assertTrue(web.isFinishing());
		// The web screen's result code and intent go to the authorization screen, and idle lets
		// that screen finish its posted work.
		shadowOf(auth).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		idle();
	}

	/** Logs in Twitter, Tumblr and Flickr from the settings list. */
	private void logInOAuthAccounts() throws Exception {
		// completeOAuth takes the next started activity, so each log-in must be finished before
		// the next row is clicked.
		settings.onItemClick(R.string.share_twitter, false);
		completeOAuth();
		settings.onItemClick(R.string.share_tumblr, false);
		completeOAuth();
		settings.onItemClick(R.string.share_flickr, false);
		completeOAuth();
	}

	@Test
	public void oauthAccountsLogInThroughTheScreensAndLogOut() throws Exception {
		ShareManager share = ShareManager.getInstance(settings);

		logInOAuthAccounts();
		assertTrue(share.isTwitterAuthorized() && share.isTumblrAuthorized() && share.isFlickrAuthorized());
		assertTrue(settings.isShareConnected(R.string.share_twitter));

		settings.disconnectShare(R.string.share_twitter);
		assertFalse(share.isTwitterAuthorized());
		// The default "?" makes a missing key fail the check; logging out must leave an empty
		// string stored.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(settings).getString("YOUR_TWITTER_CONSUMER_KEY", "?"));
		// Logging out of Twitter leaves the other accounts connected.
		assertTrue(share.isTumblrAuthorized());
	}

	@Test
	public void refusedLogInLeavesTheAccountDisconnected() throws Exception {
		settings.onItemClick(R.string.share_twitter, false);
		Intent start = shadowOf(settings).getNextStartedActivity();
		OAuthAuthorizationActivity auth = Robolectric.buildActivity(OAuthAuthorizationActivity.class, start).setup().get();
		idle();
		Intent webIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
		// the user leaves the log-in page with Back
		shadowOf(auth).receiveResult(webIntent, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(auth.isFinishing());
		assertFalse(ShareManager.getInstance(settings).isTwitterAuthorized());
	}

	@Test
	public void loggedInUploadsReachTheServer() throws Exception {
		ShareManager share = ShareManager.getInstance(settings);
		logInOAuthAccounts();

		File picture = picture();

		share.shareToTwitter(picture.getPath());
		share.shareToTumblr(picture.getPath());
		share.shareToFlickr(picture.getPath());

		String uploads = "";
		// Polls up to 100 times, 50 ms apart (about five seconds), idling in between, until all
		// three services appear in the list.
		for (int i = 0; i < 100 && !(uploads.contains("twitter") && uploads.contains("tumblr") && uploads.contains("flickr")); i++) {
			Thread.sleep(50);
			idle();
			uploads = uploads();
		}
		// The final check looks for the quoted service names, and the fetched list itself is the
		// failure message.
		assertTrue(uploads, uploads.contains("\"twitter\"") && uploads.contains("\"tumblr\"") && uploads.contains("\"flickr\""));
	}

	@Test
	public void facebookLogsInThroughItsSessionAndOut() throws Exception {
		settings.onItemClick(R.string.share_facebook, false);
		Intent start = shadowOf(settings).getNextStartedActivity();
		FacebookUploadActivity upload = Robolectric.buildActivity(FacebookUploadActivity.class, start).setup().get();
		WebView fbView = (WebView) upload.findViewById(R.id.FbView);
		// Up to 100 tries, 20 ms apart, wait for the Facebook screen to load its log-in page.
		for (int i = 0; i < 100 && shadowOf(fbView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(20);
			idle();
		}

		shadowOf(fbView).getWebViewClient().shouldOverrideUrlLoading(fbView, submitLogin(shadowOf(fbView).getLastLoadedUrl()));
		// Finishing the log-in must leave the Facebook row connected on the settings screen.
		assertTrue(upload.isFinishing());
		assertTrue(settings.isShareConnected(R.string.share_facebook));

		// signed in, the upload screen's header button posts the picture
		FacebookUploadActivity send = Robolectric.buildActivity(FacebookUploadActivity.class,
				new Intent(settings, FacebookUploadActivity.class).putExtra("ImageFilePath", picture().getPath())).setup().visible().get();
		TextView button = (TextView) send.findViewById(R.id.RigthButton);
		ServerTestSupport.await(button::isShown);
		assertEquals(send.getString(R.string.share_upload), button.getText().toString());
		// a picture gone before the upload ends in a failure notice, not an endless wait
		picture().delete();
		ScreenTestSupport.click(button);
		idle();
		assertEquals(send.getString(R.string.popup_share_upload_fail), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// Writing the picture again puts the file back at that path before the second click.
		picture();
		ScreenTestSupport.click(button);
		// Finishing the screen is taken as the end of a successful upload; the server's list must
		// then hold a facebook post.
		ServerTestSupport.await(send::isFinishing);
		assertTrue(uploads().contains("\"facebook\""));

		settings.disconnectShare(R.string.share_facebook);
		assertFalse(settings.isShareConnected(R.string.share_facebook));
	}
}
