/*
 * Cancel handler that removes managed dialog 1, so the next showing builds it afresh.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class SettingCancelListener implements DialogInterface.OnCancelListener {

	final SettingActivity activity;
	
	SettingCancelListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.removeDialog(1);
	}

}
