// Stand-in for the KT olleh market in-app purchase SDK (com.kt.olleh.inapp.KTInAppActivity). The store cannot be
// reached here: the usable list is empty and every purchase ends unpaid with an error.
package com.kt.olleh.inapp;

import android.app.Activity;

import com.kt.olleh.inapp.net.ResDIListExpand;

public class KTInAppActivity extends Activity {
	private OnInAppListener mListener;

	protected void init(OnInAppListener listener) {
		mListener = listener;
	}

	protected void getDIUsableList(String appId) {
		mListener.OnResultAPI("getUseDiList", new ResDIListExpand());
	}

	protected void purchase(String appId, String diId) {
		mListener.OnError("NOT_PURCHASED", "olleh market: the purchase of " + diId + " was not made. Nothing was bought.");
	}
}
