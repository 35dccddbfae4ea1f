/*
 * Interstitial callback for the 1024 ad: either outcome hides the loading dialog, and a loaded ad
 * is shown.
 */
package com.obrara.mhm.activities;

import com.google.android.gms.ads.AdListener;

class SettingAd1024Listener extends AdListener {

	final SettingActivity activity;
	
	SettingAd1024Listener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		activity.loadingDialog.hide();
		
		super.onAdFailedToLoad(errorCode);
	}

	@Override
	public void onAdLoaded() {
		activity.loadingDialog.hide();
		
		// Only a successful load clears AD_1024; a failed load leaves the flag as it was.
		activity.prefsEditor.putBoolean("AD_1024", false);
		activity.prefsEditor.commit();
		
		activity.interstitial1024.show();
	}
}
