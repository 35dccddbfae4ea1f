/*
 * Confirm handler: it disconnects the share service whose id is in pendingShareId, then removes
 * dialog 1 so the dialog is rebuilt next time.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class SettingConfirmClickListener implements DialogInterface.OnClickListener {

	final SettingActivity activity;
	
	SettingConfirmClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.disconnectShare(activity.pendingShareId);
		
		activity.removeDialog(1);
	}

}
