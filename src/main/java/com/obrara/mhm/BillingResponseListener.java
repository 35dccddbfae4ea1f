/*
 * Restores the activity's purchases once a billing setup operation reports success; failures do
 * nothing.
 */
package com.obrara.mhm;

import com.obrara.mhm.billing.playbilling.iab.IabResult;
import com.obrara.mhm.billing.playbilling.iab.OperationListener;

class BillingResponseListener implements OperationListener {

	final MainEntryActivity activity;

	BillingResponseListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(IabResult result) {
		if (result.isSuccess()) {
			this.activity.restorePurchases();
		}
	}
}
