/*
 * Turns a finished popup download into UI work by posting a StateChangeRunnable with only the
 * existPopup flag.
 */
package com.obrara.mhm;

import com.obrara.mhm.popup.PopupServiceManager.PopupJsonDownloadListener;

class StateChangeListener implements PopupJsonDownloadListener {

	final MainEntryActivity activity;

	StateChangeListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadComplete(boolean existPopup, boolean isNew) {
		this.activity.runOnUiThread(new StateChangeRunnable(this, existPopup));
	}
}
