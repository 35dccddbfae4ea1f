package com.obrara.mhm.share;

import android.content.Context;

import com.obrara.mhm.oauth.OAuthManager;

/**
 * Base for uploaders that authorize through one OAuthManager built from the given consumer and
 * endpoint settings.
 */
public abstract class ShareUploader {
	protected OAuthManager mOAuthManger;
	
	public ShareUploader(final Context context, final String consumerKey, 
							final String consumerSecret, final String requestTokenURL,
							final String acccessTokenURL, final String authorizeURL, final String callbackURL) {
		mOAuthManger = new OAuthManager(context, consumerKey, consumerSecret, 
										requestTokenURL, acccessTokenURL, authorizeURL, callbackURL);
	}
	
	public boolean isAuthorized() {
		return mOAuthManger.isAuthorized();
	}
	
	public void reqAuthorization(final String targetName) {
		mOAuthManger.reqAuthorization(targetName);
	}
	
	/**
	 * Sign-out is delegated to OAuthManager.logout. Subclass-specific state is cleared by the
	 * callers.
	 */
	public void signout() {
		mOAuthManger.logout();
	}
	
	public void release() {
		mOAuthManger.release();
	}
}
