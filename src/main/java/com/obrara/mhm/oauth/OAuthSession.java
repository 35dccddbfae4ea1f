/*
 * Keeps an OAuth token pair in the app's default shared preferences and hands out a signpost
 * consumer loaded with that pair. The constructor reads the two stored values and marks the
 * session authorized when the token is non-empty. Otherwise authorize launches
 * OAuthAuthorizationActivity with the endpoint settings and registers an OAuthReceiver for the
 * completion or failure broadcast. saveTokens, clearTokens and the constructor all use the same
 * two preference keys, so a session built later with those keys sees what an earlier one stored.
 */
package com.obrara.mhm.oauth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class OAuthSession {
	final String TAG = OAuthSession.class.getSimpleName();
	
	/**
	 * Preference keys under which the token and its secret are stored; authorize also passes them
	 * on as the ConsumerKey and ConsumerSecret extras.
	 */
	String consumerKeyPref, consumerSecretPref;
	
	private String requestTokenUrl, accessTokenUrl, authorizeUrl, callbackUrl;
	
	OAuthConsumer consumer;
	
	/**
	 * True only while consumer holds a stored token; while it is set, authorize does nothing.
	 */
	boolean authorized = false;
	
	Context context;
	OAuthCallback callback;
	
	public OAuthSession(Context p_context, String p_consumerKeyPref, String p_consumerSecretPref, String p_requestTokenUrl, String p_accessTokenUrl, String p_authorizeUrl, String p_callbackUrl) {
		context = p_context;
		
		consumerKeyPref = p_consumerKeyPref;
		consumerSecretPref = p_consumerSecretPref;
		
		requestTokenUrl = p_requestTokenUrl;
		accessTokenUrl = p_accessTokenUrl;
		authorizeUrl = p_authorizeUrl;
		callbackUrl = p_callbackUrl;
		
		String key = PreferenceManager.getDefaultSharedPreferences(context).getString(consumerKeyPref, "");
		String secret = PreferenceManager.getDefaultSharedPreferences(context).getString(consumerSecretPref, "");
		
		// Only the token decides authorization: a stored empty token, as clearTokens writes,
		// leaves consumer null and authorized false.
		if (!TextUtils.isEmpty(key)) {
			consumer = new CommonsHttpOAuthConsumer(p_consumerKeyPref, p_consumerSecretPref);
			consumer.setTokenWithSecret(key, secret);
			authorized = true;
		}
	}
	
	final void saveTokens(String token, String secret) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(consumerKeyPref, token);
		editor.putString(consumerSecretPref, secret);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}
	
	public void setCallback(OAuthCallback p_callback) {
		callback = p_callback;
	}
	
	public void authorize(String targetName) {
		if (!authorized) {
			Intent intent = new Intent(context, OAuthAuthorizationActivity.class);
			
			intent.putExtra("ConsumerKey", consumerKeyPref);
			intent.putExtra("ConsumerSecret", consumerSecretPref);
			intent.putExtra("RequestTokenUrl", requestTokenUrl);
			intent.putExtra("AccessTokenUrl", accessTokenUrl);
			intent.putExtra("AuthorizeUrl", authorizeUrl);
			intent.putExtra("CallbackUrl", callbackUrl);
			
			if (targetName != null && targetName.length() != 0)
				intent.putExtra("TargetName", targetName);
			
			context.startActivity(intent);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("AuthorizationComplete");
			filter.addAction("AuthorizationFail");
			
			OAuthReceiver receiver = new OAuthReceiver(this);
			// The flag form of registerReceiver exists from API 33 on, and RECEIVER_NOT_EXPORTED
			// keeps broadcasts from other apps away from this receiver. Each call made while
			// unauthorized starts a new activity and registers a new receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(receiver, filter);
		}
	}
	
	public boolean isAuthorized() {
		return authorized;
	}
	
	public Context getContext() {
		return context;
	}
	
	public OAuthConsumer getConsumer() {
		return consumer;
	}
	
	public void clearTokens() {
		if (authorized) {
			consumer = null;
			authorized = false;
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(consumerKeyPref, "");
			editor.putString(consumerSecretPref, "");
			editor.commit();
		}
	}
	
	/**
	 * Once release has run the context is null, so methods that read preferences or start the
	 * activity must not be called again.
	 */
	public void release() {
		consumer = null;
		authorized = false;
		context = null;
	}
}
