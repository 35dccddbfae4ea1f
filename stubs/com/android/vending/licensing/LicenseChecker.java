// Stand-in for the Google Play licensing library's (LVL) com.android.vending.licensing.LicenseChecker
// (no registry serves the library). No licensing service can be reached here: every check is refused.
// The answer comes a moment later on the main thread, as the real service's answer comes after a round trip.
// No key, policy, setting, date or flag makes it allow.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the library, a malformed key is not rejected.
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow();
			}
		}, 500);
	}

	public synchronized void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
