/*
 * After a license check passes, hides the progress dialog, turns ads on, and opens the picked
 * image unless a GPS prompt is shown.
 */
package com.obrara.mhm;

import com.obrara.mhm.settings.AppSettings;

class LicenseAllowedRunnable implements Runnable {

	final LicenseCallback callback;

	LicenseAllowedRunnable(LicenseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.progressDialog.hide();
		AppSettings appSet = AppSettings.getInstance(this.callback.activity);
		appSet.setAdEnabled(true);
		// showGpsPromptIfNeeded returning true means a prompt is up, so the image is not opened
		// here.
		if (!this.callback.activity.showGpsPromptIfNeeded()) {
			this.callback.activity.openPickedImage();
		}
	}
}
