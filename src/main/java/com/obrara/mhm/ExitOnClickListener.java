/*
 * Any button press on the dialog finishes the activity, whichever button was pressed.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
	final MainEntryActivity activity;

	ExitOnClickListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
