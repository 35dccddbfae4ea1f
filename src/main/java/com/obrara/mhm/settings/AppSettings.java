package com.obrara.mhm.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrara.mhm.preference.MHPreferenceManager;

/**
 * The app's settings over the "MHM" preferences that MHPreferenceManager and the screens use, with the same keys
 * and defaults. getInstance binds MHPreferenceManager, so every later MHPreferenceManager call finds its file.
 */
public class AppSettings {

	private static AppSettings instance;

	private final SharedPreferences prefs;
	private final MHPreferenceManager manager;

	/**
	 * Application context, so the singleton never holds an Activity.
	 */
	private AppSettings(Context context) {
		manager = MHPreferenceManager.getInstance();
		manager.init(context.getApplicationContext());
		prefs = context.getApplicationContext().getSharedPreferences("MHM", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context is used; later contexts are ignored.
	 */
	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		return instance;
	}

	public int getImageSize() {
		return manager.getImageSize();
	}

	public String getImagePath() {
		return manager.getImagePath();
	}

	public void setImagePath(String path) {
		manager.setImagePath(path);
	}

	public boolean isImagePicker() {
		return manager.isDefaultImagePicker();
	}

	public void setImagePicker(boolean b) {
		manager.setDefaultImagePicker(b);
	}

	public int getFlashMode() {
		return manager.getFlashMode();
	}

	public void setFlashMode(int flashMode) {
		manager.setFlahsMode(flashMode);
	}

	public boolean isGridOn() {
		return manager.isGridOn();
	}

	public void setGridOn(boolean on) {
		manager.setGrid(on);
	}

	public boolean isShowGuides() {
		return prefs.getBoolean("SHOW_GUIDES", false);
	}

	public boolean isSaveLocationInfo() {
		return prefs.getBoolean("SAVE_LOCATION_INFO", true);
	}

	public void setSaveLocationInfo(boolean b) {
		manager.setUseGPS(b);
	}

	public boolean shouldShowPopup() {
		return !prefs.getBoolean("POPUP_BLOCKED", false);
	}

	public void setPopupBlocked(boolean b) {
		// commit writes synchronously before returning.
		prefs.edit().putBoolean("POPUP_BLOCKED", b).commit();
	}

	public void setAdEnabled(boolean b) {
		prefs.edit().putBoolean("AD_ENABLED", b).commit();
	}

	/**
	 * True the first time it is asked for a key, false ever after: first-visit help and dialogs.
	 */
	public boolean takeOneTimeFlag(String key) {
		// The prefix keeps these flags apart from other keys in "MHM".
		String name = "ONE_TIME_" + key;
		if (prefs.getBoolean(name, false)) {
			return false;
		}
		// Set at once, so only this call returns true and every later call for the key returns
		// false.
		prefs.edit().putBoolean(name, true).commit();
		return true;
	}

	/**
	 * The longest bitmap side a picture is decoded to for display: 2048, what every GL ES 2.0 device can draw.
	 */
	public int getMaxTextureSize() {
		// Fixed, not queried from the device.
		return 2048;
	}
}
