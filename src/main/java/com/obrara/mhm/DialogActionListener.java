/*
 * Handles a dialog button by closing the activity or opening the picked image, depending on the
 * action it was built with.
 */
package com.obrara.mhm;

import android.content.DialogInterface;

class DialogActionListener implements DialogInterface.OnClickListener {
	
	final MainEntryActivity activity;
	final int action;
	DialogActionListener(MainEntryActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A negative action finishes the activity; zero or any positive value opens the picked
		// image.
		if (action < 0) {
			this.activity.finish();
		} else {
			this.activity.openPickedImage();
		}
	}
}
