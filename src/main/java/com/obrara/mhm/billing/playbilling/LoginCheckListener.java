/*
 * Receives the outcome of billing-helper setup for the popup activity. A failed setup shows a
 * short toast asking the user to log in to the market, and a successful one starts the purchase
 * flow.
 */
package com.obrara.mhm.billing.playbilling;

import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.billing.playbilling.iab.IabResult;
import com.obrara.mhm.billing.playbilling.iab.OperationListener;
import com.obrara.mhm.view.ToastManager;

class LoginCheckListener implements OperationListener {
	
	final PlayBillingPopupActivity activity;

	LoginCheckListener(PlayBillingPopupActivity playBillingPopupActivity) {
		activity = playBillingPopupActivity;
	}

	@Override
	public void onComplete(IabResult result) {
		if (!result.isSuccess()) {
			ToastManager.show(activity.getApplicationContext(), R.string.android_market_login_please, Toast.LENGTH_SHORT);
		} else {
			activity.startPurchase();
		}
	}
}
