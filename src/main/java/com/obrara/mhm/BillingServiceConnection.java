/*
 * Keeps the activity's billingService field in step with the bound in-app billing service.
 */
package com.obrara.mhm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {

	final MainEntryActivity activity;
	BillingServiceConnection(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the raw binder in the billing interface so the activity can call it directly.
		this.activity.billingService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared on disconnect, so code using billingService must check for null.
		this.activity.billingService = null;
	}
}
