/*
 * Cancelling the dialog removes managed dialog 7 and turns off saving of location info.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

import com.obrara.mhm.settings.AppSettings;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final MainEntryActivity activity;
	DialogCancelListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(7);
		AppSettings.getInstance(this.activity).setSaveLocationInfo(false);
	}
}
