/*
 * Any button press on the dialog finishes the activity, whichever button was pressed.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

	final MainEntryActivity activity;

	FinishActivityListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
