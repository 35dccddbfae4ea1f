package com.obrara.mhm;

import com.obrara.mhm.popup.PopupCallback;

/**
 * Popup callback that moves the result onto the UI thread.
 */
class StateChangeListener implements PopupCallback {

	final MainEntryActivity activity;

	StateChangeListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean data) {
		this.activity.runOnUiThread(new StateChangeRunnable(this, data));
	}
}
