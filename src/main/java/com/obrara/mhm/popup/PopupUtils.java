/*
 * Static helpers for the popup code: closing streams without throwing, mapping the device language
 * to an image-set index, and testing whether a saved file has content.
 */
package com.obrara.mhm.popup;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class PopupUtils {
	private static final String TAG = PopupUtils.class.getSimpleName();
	public static final String POPUP_IMAGE_PATH = "popup";
	
	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try{
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "Could not close stream", e);
			}
		}
	}
	
	public static int getCurrentLanguageIndex() {
		// Starts at 1, so any language other than Korean, English or Japanese gets the same index
		// as English.
		int languageIndex = 1;
		
		String deviceLanguage = Locale.getDefault().getLanguage();
		if (deviceLanguage.equals(Locale.KOREAN.getLanguage())) {
			languageIndex = 0;	
		} else if (deviceLanguage.equals(Locale.US.getLanguage())) {
			languageIndex = 1;	
		} else if (deviceLanguage.equals(Locale.JAPANESE.getLanguage())) {
			languageIndex = 2;
		}
		return languageIndex;
	}
	
	public static boolean  checkExistFile(String path) {
		File file = new File(path);
		// An empty file counts as absent, so after a zero-length save the popup is treated as new
		// on the next check.
		if (file.exists() && file.length() != 0) {
			return true;
		}
		return false;
	}
}
