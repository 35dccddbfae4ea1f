/*
 * The positive button removes managed dialog 7 and stores that location info should be saved.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

import com.obrara.mhm.settings.AppSettings;

class DialogPositiveListener implements DialogInterface.OnClickListener {

	final MainEntryActivity activity;
	DialogPositiveListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.removeDialog(7);
		AppSettings.getInstance(this.activity).setSaveLocationInfo(true);
	}
}
