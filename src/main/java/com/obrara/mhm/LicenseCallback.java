/*
 * Receives the license check result and moves the handling onto the UI thread. It posts runnables
 * through topMenuLayout. Allow and deny are dropped while the activity is finishing; an
 * application error is posted in every case.
 */
package com.obrara.mhm;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.obrara.mhm.log.Logger;

class LicenseCallback implements LicenseCheckerCallback {

	final MainEntryActivity activity;

	LicenseCallback(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void allow() {
		if (!this.activity.isFinishing()) {
			// The work is posted rather than run here so that the dialog and view changes happen
			// on the UI thread.
			this.activity.topMenuLayout.post(new LicenseAllowedRunnable(this));
			Logger.info(this.activity.tag, "License check allow");
		}
	}

	@Override
	public void dontAllow() {
		if (!this.activity.isFinishing()) {
			this.activity.topMenuLayout.post(new LicenseDeniedRunnable(this));
			Logger.info(this.activity.tag, "License check don't allow");
		}
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		// The error handling is not guarded by isFinishing.
		Logger.info(this.activity.tag, "Error Code : " + errorCode.toString());
		this.activity.topMenuLayout.post(new LicenseErrorRunnable(this));
	}
}
