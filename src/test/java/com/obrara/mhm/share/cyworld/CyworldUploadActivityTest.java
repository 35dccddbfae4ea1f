/*
 * Takes a picture through the Cyworld share screen end to end against a local server. First logIn
 * runs the OAuth steps a user would and stores the access token where the activity looks for it.
 * The activity is then built with the path of a real JPEG. The test loads the default album name,
 * switches to another album through CyworldAlbumListActivity, checks that an empty message is
 * refused, and uploads. Last, it reads the server's /share/posts record to see the text and folder
 * that were sent.
 */
package com.obrara.mhm.share.cyworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.http.RequestThread;

import localserver.LocalServer;
import localserver.OldShareEndpoints;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.junit.After;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CyworldUploadActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	/** The user's part in the OAuth screens: request token, the log-in form, access token; saved as OAuthSession keeps it. */
	static void logIn(String base) throws Exception {
		// Uses the app's own consumer key and secret, so the server signs and checks the tokens
		// just as it would for the activity.
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(CyworldUploadActivity.CONSUMER_KEY, CyworldUploadActivity.CONSUMER_SECRET);
		DefaultOAuthProvider provider = new DefaultOAuthProvider(base + CyworldAPI.CYWORLD_REQUEST_TOKEN_URL,
				base + CyworldAPI.CYWORLD_ACCESS_TOKEN_URL, base + CyworldAPI.CYWORLD_AUTHORIZE_URL);
		// Gets an unauthorised request token. The consumer keeps it for the form post and for the
		// swap that follows.
		provider.retrieveRequestToken(consumer, CyworldAPI.CYWORLD_CALLBACK_URL);
		HttpURLConnection form = (HttpURLConnection) new URL(base + CyworldAPI.CYWORLD_AUTHORIZE_URL).openConnection();
		// Redirects are not followed, so the server's answer to the form stays readable as a
		// Location header that carries the verifier.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write(("oauth_token=" + consumer.getToken() + "&email=" + OldShareEndpoints.EMAIL + "&password="
				+ OldShareEndpoints.PASSWORD).getBytes(StandardCharsets.UTF_8));
		String location = form.getHeaderField("Location");
		// Adding 15, the length of "oauth_verifier=", skips past the key. Everything after it in
		// the Location value is used as the verifier.
		provider.retrieveAccessToken(consumer, location.substring(location.indexOf("oauth_verifier=") + 15));
		// The token and secret are stored under the key names CONSUMER_KEY and CONSUMER_SECRET.
		// The activity reads its saved session from there.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(CyworldUploadActivity.CONSUMER_KEY, consumer.getToken())
				.putString(CyworldUploadActivity.CONSUMER_SECRET, consumer.getTokenSecret()).commit();
	}

	@Test
	public void postsThePictureToTheChosenAlbum() throws Exception {
		// baseUrl must be set before logIn and before the activity is built, because both of them
		// talk to it.
		RequestThread.baseUrl = LocalServer.start();
		logIn(RequestThread.baseUrl);
		File picture = tmp.newFile("p.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8x8 bitmap saved as JPEG gives the activity a file it can decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		CyworldUploadActivity activity = Robolectric.buildActivity(CyworldUploadActivity.class,
				new Intent().putExtra("IMAGE_FILE_PATH", picture.getAbsolutePath())).setup().get();
		Button album = activity.findViewById(R.id.AlbumName);
		// The album button's text is empty until the server's album list comes back.
		ServerTestSupport.await(() -> album.getText().length() > 0);
		assertEquals("Everyday", album.getText().toString());

		album.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(CyworldAlbumListActivity.class, pick).setup().get();
		ListView albums = list.findViewById(R.id.CyworldAlbumList);
		// Position 1 is the second album. The assertions show it is "Travel" and that it uploads
		// with folderNo "2".
		albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);
		// The back key finishes the list screen with its result. That result and the original
		// request are then handed back to the upload activity by hand, because nothing drives the
		// result back here.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Travel", album.getText().toString());

		activity.findViewById(R.id.UploadBtn).performClick();
		// The first click has no message, so only the hint toast appears and nothing is posted.
		assertEquals(activity.getString(R.string.facebook_message_hint), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		((EditText) activity.findViewById(R.id.Message)).setText("trip");
		activity.findViewById(R.id.UploadBtn).performClick();
		ServerTestSupport.await(activity::isFinishing);
		assertEquals(activity.getString(R.string.popup_share_upload_success), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		String posts = new String(new URL(RequestThread.baseUrl + "/share/posts").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(posts.contains("\"service\":\"cyworld\",\"text\":\"trip\""));
		assertTrue(posts.contains("\"folderNo\":\"2\""));
	}
}
