/*
 * Checks the server's auth response for a newer app version and opens the update screen when one
 * is found. Only the auth-complete state is handled. It reads "version" and "is_update_force" from
 * the parser held in the activity's registrationHandler, then ranks that version against the
 * installed version name with compareVersions.
 */
package com.obrara.mhm;

import android.content.Intent;

import com.obrara.mhm.activities.AppUpdateActivity;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.utilities.AppVersionUtil;

class AuthStateListener implements ErrorListener {

	final MainEntryActivity activity;

	AuthStateListener(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String state, int stateCode) {
		if (state.equals("STATE_AUTH_REQUSET_COMPLETE")) {
			try {
				if (this.activity.registrationHandler.result != null) {

					Logger.debug(this.activity.tag, this.activity.registrationHandler.result.toString());

					String newest_version = (String) this.activity.registrationHandler.result.get("version");
					Integer forceUpdate = (Integer) this.activity.registrationHandler.result.get("is_update_force");

					// Versions compare part by part as numbers, so "1.10" is newer than "1.9".
					int compareResult = compareVersions(newest_version, AppVersionUtil.getVersionName(this.activity.getApplicationContext()));
					// The update screen opens only when the server version is strictly newer and
					// is_update_force is not 2. A missing or mistyped entry throws, and the catch
					// below logs it.
					if (compareResult > 0 && forceUpdate.intValue() != 2) {
						Intent intent = new Intent(this.activity, AppUpdateActivity.class);
						this.activity.startActivity(intent);
					}
				}
			} catch (Exception e) {
				Logger.error(this.activity.tag, "mAuthNetworkEventListener", e);
			}
		}
	}

	/**
	 * Returns -1, 0 or 1. Parts past the end of the shorter string count as 0, so "1.2" equals
	 * "1.2.0". A suffix after the digits is dropped, so "2.0b" equals "2.0".
	 */
	static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = versionPart(left, i);
			int r = versionPart(right, i);
			if (l != r) {
				return l < r ? -1 : 1;
			}
		}
		return 0;
	}

	// The leading digits of a part ("3" of "3beta"); a missing part counts as 0.
	private static int versionPart(String[] parts, int i) {
		// A part with more digits than an int can hold makes parseInt throw NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
