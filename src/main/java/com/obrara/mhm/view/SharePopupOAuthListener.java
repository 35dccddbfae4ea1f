/*
 * OAuth callback for the share popup that posts the popup's current file to Tumblr once
 * authorised; a failed authorisation does nothing.
 */
package com.obrara.mhm.view;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.oauth.OAuthCallback;
import com.obrara.mhm.oauth.OAuthSession;
import com.obrara.mhm.share.ShareManager;

class SharePopupOAuthListener implements OAuthCallback {
	final SharePopupView popup;
	
	SharePopupOAuthListener(SharePopupView popup) {
		this.popup = popup;
	}
	
	@Override
	public void onAuthFailed(OAuthSession session, String consumerKeyPref) { 
	}
	
	@Override
	public void onAuthorized(OAuthSession session, String consumerKeyPref) {
		// A null, empty or whitespace-only file name only logs a not-found message, and nothing is
		// shared.
		if (null == popup.shareFileName || popup.shareFileName.trim().length() == 0) {
			Logger.d(popup.logTag, popup.getResources().getString(R.string.file_not_found));  
			return;
		}
		
		ShareManager.getInstance(popup.context).shareToTumblr(popup.shareFileName);
	}
	
}
