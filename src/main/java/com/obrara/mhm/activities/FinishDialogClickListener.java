/*
 * Dialog button handler that finishes the given BaseActivity whichever button was pressed.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	
	FinishDialogClickListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
