/*
 * Notified when an OAuth session's authorization succeeds or fails.
 */
package com.obrara.mhm.oauth;

public interface OAuthCallback {
	void onAuthorized(OAuthSession p_session, String consumerKeyPref);
	void onAuthFailed(OAuthSession p_session, String consumerKeyPref);
}
