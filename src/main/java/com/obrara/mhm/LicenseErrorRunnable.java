/*
 * On a license application error, shows managed dialog 4.
 */
package com.obrara.mhm;

class LicenseErrorRunnable implements Runnable {

	final LicenseCallback callback;

	LicenseErrorRunnable(LicenseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.activity.showDialog(4);
	}
}
