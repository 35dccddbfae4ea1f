/*
 * Dialog button handler that finishes the owning tab activity whatever button is pressed, so
 * acknowledging the dialog closes the screen.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class BaseExitDialogListener implements DialogInterface.OnClickListener {
	
	final BaseTabActivity activity;
	
	BaseExitDialogListener(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
