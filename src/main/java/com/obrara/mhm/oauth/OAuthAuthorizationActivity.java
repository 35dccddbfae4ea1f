/*
 * Drives an OAuth token flow through the signpost library. It reads consumer credentials and
 * endpoint URLs from its starting intent, fetches a request token in the background, opens the web
 * authorization screen, and from that screen's result exchanges the verifier for an access token.
 * The outcome goes out as an "AuthorizationComplete" or "AuthorizationFail" broadcast carrying the
 * consumer key. Both token tasks read and write this activity's package-private fields directly.
 */
package com.obrara.mhm.oauth;

import android.content.Intent;
import android.os.Bundle;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class OAuthAuthorizationActivity extends BaseActivity {

	final String tag = OAuthAuthorizationActivity.class.getSimpleName();

	String consumerKey;
	private String consumerSecret;
	private String requestTokenUrl;
	private String accessTokenUrl;
	private String authorizeUrl;
	String callbackUrl;
	String targetName;

	OAuthConsumer consumer;
	OAuthProvider provider;

	String verifier;
	boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oauth_authorization_activity_layout);

		Intent intent = getIntent();

		consumerKey = intent.getStringExtra("ConsumerKey");
		consumerSecret = intent.getStringExtra("ConsumerSecret");
		requestTokenUrl = intent.getStringExtra("RequestTokenUrl");
		accessTokenUrl = intent.getStringExtra("AccessTokenUrl");
		authorizeUrl = intent.getStringExtra("AuthorizeUrl");
		callbackUrl = intent.getStringExtra("CallbackUrl");
		targetName = intent.getStringExtra("TargetName");

		// Every value except the target name is required; if any is missing, the activity closes
		// without broadcasting anything.
		if (consumerKey == null || consumerSecret == null || requestTokenUrl == null || accessTokenUrl == null || authorizeUrl == null || callbackUrl == null) {
			finish();
			return;
		}

		progressDialog.show();
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		provider = new CommonsHttpOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);

		new RequestTokenTask(this).execute();
	}

	final void notifyAuthorizationFailed() {
		Intent intent = new Intent("AuthorizationFail");
		intent.putExtra("ConsumerKey", consumerKey);
		sendBroadcast(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the code RequestTokenTask uses to start the web authorization screen.
		case 1:
			if (resultCode == RESULT_OK) {
				progressDialog.show();
				verifier = data.getStringExtra("OAuthVerifier");
				new AccessTokenTask(this).execute();
			} else {
				notifyAuthorizationFailed();
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		progressDialog.hide();
		// RequestTokenTask checks this flag so it does not launch the web screen from a destroyed
		// activity.
		destroyed = true;
		super.onDestroy();
	}

}
