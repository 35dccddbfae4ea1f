/*
 * Cancel button handler: it cancels requests tied to the activity's cancel listener and clears
 * that reference so they are not cancelled twice. It then runs the activity's cancel hook and
 * hides the indicator.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.http.RequestManager;

class ResetClickListener implements View.OnClickListener {

	final BaseActivity activity;
	
	ResetClickListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.mNetworkListenerForCancel != null) {
			RequestManager.getInstance().cancelRequests(activity.mNetworkListenerForCancel);
			activity.mNetworkListenerForCancel = null;
		}
		
		activity.onClickCancel();
		activity.hideIndicator();
	}

}
