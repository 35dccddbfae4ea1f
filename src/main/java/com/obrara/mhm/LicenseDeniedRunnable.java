/*
 * On a denied license, hides the progress dialog and shows managed dialog 3.
 */
package com.obrara.mhm;

class LicenseDeniedRunnable implements Runnable {

	final LicenseCallback callback;

	LicenseDeniedRunnable(LicenseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.activity.progressDialog.hide();
		this.callback.activity.showDialog(3);
	}
}
