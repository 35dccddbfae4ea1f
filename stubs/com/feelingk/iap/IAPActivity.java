// Stand-in for the SK T store in-app purchase SDK (com.feelingk.iap.IAPActivity). The store cannot be reached
// here: nothing is owned and every purchase ends unpaid, shown in the store's own dialog as the SDK would.
package com.feelingk.iap;

import android.app.Activity;
import android.app.AlertDialog;

public class IAPActivity extends Activity {
	/** The error code the stand-in reports for "store not reachable, nothing bought". */
	public static final int ERROR_NOT_PURCHASED = 1;

	private IAPLibSetting mSetting;

	protected void IAPLibInit(IAPLibSetting setting) {
		mSetting = setting;
	}

	protected void sendItemAuth(String productId) {
		mSetting.ClientListener.onError(ERROR_NOT_PURCHASED, 0);
	}

	protected void popPurchaseDlg(String productId, String tid) {
		new AlertDialog.Builder(this)
			.setMessage("T store: the purchase of " + productId + " was not made. Nothing was bought.")
			.setPositiveButton(android.R.string.ok, null)
			.show();
		mSetting.ClientListener.onError(ERROR_NOT_PURCHASED, 0);
	}
}
