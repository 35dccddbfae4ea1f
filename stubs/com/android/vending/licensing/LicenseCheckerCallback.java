// Stand-in for the Google Play licensing library's (LVL) com.android.vending.licensing.LicenseCheckerCallback
// (no registry serves the library).
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	public void allow();

	public void dontAllow();

	public enum ApplicationErrorCode {
		INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY, MISSING_PERMISSION
	}

	public void applicationError(ApplicationErrorCode errorCode);
}
