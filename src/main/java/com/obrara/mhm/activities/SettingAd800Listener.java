/*
 * Interstitial callback for the 800 ad: either outcome hides the loading dialog, and a loaded ad
 * is shown.
 */
package com.obrara.mhm.activities;

import com.google.android.gms.ads.AdListener;

class SettingAd800Listener extends AdListener {

	final SettingActivity activity;
	
	SettingAd800Listener(SettingActivity activity) {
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
		
		// Only a successful load clears AD_800; a failed load leaves the flag as it was.
		activity.prefsEditor.putBoolean("AD_800", false);
		activity.prefsEditor.commit();
		
		activity.interstitial800.show();
	}

}
