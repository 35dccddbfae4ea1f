/*
 * Stores the app's settings in the private "MHM" SharedPreferences file through one eagerly
 * created shared instance. init must run with a Context before any getter or setter, because every
 * method reads mPreferences. Each getter returns a fixed default when its key was never written,
 * and each setter writes one key and commits it at once. getFirstExecDate records the current time
 * the first time it finds no stored date.
 */
package com.obrara.mhm.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;
import java.util.Date;

public class MHPreferenceManager {
	
	/**
	 * Null until init is called; any getter or setter used before that fails on this field.
	 */
	private SharedPreferences mPreferences;
	
	/**
	 * Created during class initialisation, so getInstance never returns null and all callers share
	 * one object.
	 */
	private static MHPreferenceManager mInstance = new MHPreferenceManager();
	
	private MHPreferenceManager() {
		
	}
	
	public static MHPreferenceManager getInstance() {
		return mInstance;
	}
	
	public void init(Context context) {
		mPreferences = context.getSharedPreferences("MHM", Context.MODE_PRIVATE);
	}
	
	public int getImageSize() {
		// Falls back to 640 whenever IMAGE_SIZE is absent; no method in this class writes that
		// key.
		return mPreferences.getInt("IMAGE_SIZE", 640);
	}
	
	public boolean isTStoreVerified() {
		return mPreferences.getBoolean("TSTORE_VERIFIED", false);
	}
	
	public void setTStoreVerified(boolean b) {
		Editor edit = mPreferences.edit();
		edit.putBoolean("TSTORE_VERIFIED", b);
		// commit writes to disk synchronously before returning; its boolean success result is not
		// checked here.
		edit.commit();
	}
	
	public boolean isMarketVerified() {
		return mPreferences.getBoolean("adf123", false);
	}
	
	public void setMarketVerified(boolean b) {
		Editor edit = mPreferences.edit();
		edit.putBoolean("adf123", b);
		edit.commit();
	}
	
	public Date getFirstExecDate() {
		long ms = mPreferences.getLong("FIRST_EXEC_DATE", 0);
		// A stored 0 means no date was recorded yet. The first call stores the current time and
		// returns it; a later call rebuilds the same Date from the saved milliseconds.
		if (ms == 0) {
			Date d = new Date();
			setFirstExecDate(d);
			return d;
		} else {
			return new Date(ms);
		}
	}
	
	public void setFirstExecDate(Date d) {
		Editor edit = mPreferences.edit();
		long ms = d.getTime();
		edit.putLong("FIRST_EXEC_DATE", ms);
		edit.commit();
	}
	
	public int getFlashMode() {
		// Returns 2 until setFlahsMode has stored a value.
		return mPreferences.getInt("FLASH_MODE", 2);
	}
	
	public void setFlahsMode(int flashMode) {
		Editor editor = mPreferences.edit();
		editor.putInt("FLASH_MODE", flashMode);
		editor.commit();
	}
	
	public boolean isGridOn() {
		return mPreferences.getBoolean("GRID_ON", false);
	}
	
	public void setGrid(boolean on) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("GRID_ON", on);
		editor.commit();
	}
	
	public boolean isDefaultImagePicker() {
		// Unlike the other flags here, this one defaults to true.
		return mPreferences.getBoolean("IMAGE_PICKER", true);
	}
	
	public void setDefaultImagePicker(boolean b) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("IMAGE_PICKER", b);
		editor.commit();
	}
	
	public void setImagePath(String path) {
		Editor editor = mPreferences.edit();
		editor.putString("IMAGE_PATH", path);
		editor.commit();
	}
	
	public String getImagePath() {
		// The default is the external storage root plus "MagicHourForMe", so a root of /sdcard
		// gives /sdcard/MagicHourForMe. It is built on every call but used only when IMAGE_PATH
		// was never set.
		String defaultPath = new StringBuffer()
								.append(Environment.getExternalStorageDirectory())
								.append(File.separator)
								.append("MagicHourForMe")
								.toString();
		return mPreferences.getString("IMAGE_PATH", defaultPath);
		
	}
	
	public boolean isGPSPopup() {
		return mPreferences.getBoolean("GPS_POPUP", false);
	}
	
	public void setGPSPopup(boolean b) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("GPS_POPUP", b);
		editor.commit();
	}
	
	public void setUseGPS(boolean v) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("SAVE_LOCATION_INFO", v);
		editor.commit();
	}
	
	public void setUseKakaoCp(boolean isUse) {
		Editor editor = mPreferences.edit();
		editor.putBoolean("KAKAO_USE_CP", isUse);
		editor.commit();
	}
	
	public boolean isUseKakaoCp() {
		return mPreferences.getBoolean("KAKAO_USE_CP", false);
	}
	
	/**
	 * Kakao Client Token or Chat Room Id
	 * @param chatRoomId
	 */
	public void setKakaoClientToken(String chatRoomId) {
		Editor editor = mPreferences.edit();
		editor.putString("clientToken", chatRoomId);
		editor.commit();
	}
	
	/**
	 * Kakao Client Token or Chat Room Id, "0" if none was saved
	 */
	public String getKakaoClientToken() {
		return mPreferences.getString("clientToken", "0");
	}

}
