/*
 * Closes the app-update screen when its dialog is cancelled, for example with the back key, so the
 * screen does not stay open without its dialog.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class AppUpdateCancelListener implements DialogInterface.OnCancelListener {
	final AppUpdateActivity activity;


	AppUpdateCancelListener(AppUpdateActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
