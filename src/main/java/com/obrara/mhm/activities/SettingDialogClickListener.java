/*
 * Dialog button handler that only removes managed dialog 1, whichever button is pressed; nothing
 * else changes.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class SettingDialogClickListener implements DialogInterface.OnClickListener {

	final SettingActivity activity;
	
	SettingDialogClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}

}
