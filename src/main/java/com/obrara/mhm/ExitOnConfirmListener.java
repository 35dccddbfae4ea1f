/*
 * Any button press on the confirm dialog finishes the activity, whichever button was pressed.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

class ExitOnConfirmListener implements DialogInterface.OnClickListener {

	final MainEntryActivity activity;

	ExitOnConfirmListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
