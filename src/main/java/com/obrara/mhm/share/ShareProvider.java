/*
 * Base for OAuth-based sharing services. Each subclass owns one OAuthSession built from its key
 * preferences and endpoint URLs, and the authorize, status, logout and release calls all delegate
 * to that session.
 */
package com.obrara.mhm.share;

import android.content.Context;

import com.obrara.mhm.oauth.OAuthSession;

public abstract class ShareProvider {
	protected OAuthSession oauth;
	
	public ShareProvider(Context context, String consumerKeyPref, String consumerSecretPref, String requestTokenUrl, String accessTokenUrl, String authorizeUrl, String callbackUrl) {
		oauth = new OAuthSession(context, consumerKeyPref, consumerSecretPref, requestTokenUrl, accessTokenUrl, authorizeUrl, callbackUrl);
	}
	
	public void authorize(String targetName) {
		oauth.authorize(targetName);
	}
	
	public boolean isAuthorized() {
		return oauth.isAuthorized();
	}
	
	public void logout() {
		oauth.clearTokens();
	}
	
	public void release() {
		oauth.release();
	}
}
