package com.obrara.mhm.share;

import android.content.Context;

import com.obrara.mhm.oauth.OAuthSession;

/**
 * Base for uploaders that authorize through one OAuthSession built from the given consumer and
 * endpoint settings.
 */
public abstract class ShareUploader {
	protected OAuthSession mOAuthManger;
	
	public ShareUploader(final Context context, final String consumerKey, 
							final String consumerSecret, final String requestTokenURL,
							final String acccessTokenURL, final String authorizeURL, final String callbackURL) {
		mOAuthManger = new OAuthSession(context, consumerKey, consumerSecret, 
										requestTokenURL, acccessTokenURL, authorizeURL, callbackURL);
	}
	
	public boolean isAuthorized() {
		return mOAuthManger.isAuthorized();
	}
	
	public void reqAuthorization(final String targetName) {
		mOAuthManger.authorize(targetName);
	}
	
	/**
	 * Sign-out is delegated to OAuthSession.clearTokens. Subclass-specific state is cleared by the
	 * callers.
	 */
	public void signout() {
		mOAuthManger.clearTokens();
	}
	
	public void release() {
		mOAuthManger.release();
	}
}
