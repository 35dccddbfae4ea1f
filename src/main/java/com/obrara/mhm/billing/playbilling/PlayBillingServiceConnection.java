/*
 * Keeps the popup activity's billingService field in step with the Play billing service binding.
 * It stores the service interface when connected and sets it to null on disconnect, which
 * onDestroy checks before unbinding.
 */
package com.obrara.mhm.billing.playbilling;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class PlayBillingServiceConnection implements ServiceConnection {
	
	final PlayBillingPopupActivity activity;

	PlayBillingServiceConnection(
			PlayBillingPopupActivity playBillingPopupActivity) {
		activity = playBillingPopupActivity;
	}

	@Override
	public void onServiceConnected(ComponentName components, IBinder iBinder) {
		activity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
	}
	@Override
	public void onServiceDisconnected(ComponentName components) {
		activity.billingService = null;
	}
}
