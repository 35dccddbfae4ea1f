/*
 * Caches the GCM registration id in private preferences, tied to the app's version code.
 * getRegistrationId returns the cached id only while the stored version code matches the installed
 * one; after an upgrade it returns "", which makes callers register again. storeRegistrationId
 * writes the id and the current version code together so that check passes next time.
 * registerWithServer passes the id to the auth API, and checkPlayServices decides whether GCM can
 * be used at all.
 */
package com.obrara.mhm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.JsonResponseParser;
import com.obrara.mhm.network.api.AuthApi;

public class GcmRegistrar {

	private GcmRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		// Both a missing id and an empty stored id give "".
		if (TextUtils.isEmpty(registrationId)) {
			Logger.info(GcmRegistrar.class.getSimpleName(), "Registration not found.");
			return "";
		}
		// The Integer.MIN_VALUE default makes an id saved without a version code count as changed
		// for any normal version code.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Logger.info(GcmRegistrar.class.getSimpleName(), "App version changed.");
			return "";
		}
		return registrationId;
	}

	public static void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Logger.info(GcmRegistrar.class.getSimpleName(), "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the id and its version code are on disk when this
		// returns.
		editor.commit();
	}

	public static void registerWithServer(ErrorListener networkEventListener, JsonResponseParser parser, String regId, String version) {
		Logger.debug(GcmRegistrar.class.getSimpleName(), "registerId:" + regId);
		AuthApi.requestAuth(networkEventListener, parser, regId, version);
	}

	public static boolean checkPlayServices(Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// 0 is the success result; any other code means Play Services can't be used now.
		if (resultCode != 0) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// 9000 is passed as the request code, which comes back with the dialog's result.
				GooglePlayServicesUtil.getErrorDialog(resultCode, context, 9000).show();
			} else {
				Logger.info(GcmRegistrar.class.getSimpleName(), "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * The file is named after this class.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences(GcmRegistrar.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The comparison uses versionCode, not the version name, so only a version-code change
			// invalidates the cached id.
			return packageInfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// Looking up the app's own package should not fail; if it does, this is turned into an
			// unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
