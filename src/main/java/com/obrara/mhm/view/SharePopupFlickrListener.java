/*
 * Flickr auth callback for the share popup; only a result code of 1 uploads the popup's current
 * file to Flickr.
 */
package com.obrara.mhm.view;

import com.obrara.mhm.share.ShareManager;
import com.obrara.mhm.share.flickr.AuthCallback;

class SharePopupFlickrListener implements AuthCallback{
	final SharePopupView popup;
	
	SharePopupFlickrListener(SharePopupView popup) {
		this.popup = popup;
	}
	
	@Override
	public void onAuthResult(int result) {
		if (1 == result) ShareManager.getInstance(popup.context).shareToFlickr(popup.shareFileName);
	}
}
