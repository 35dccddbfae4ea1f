package com.obrara.mhm.log;

import android.util.Log;

/**
 * Instance-style logger used by the older screens; forwards to android.util.Log.
 */
public class SmartLog {

	/**
	 * Holds no state; every caller shares this one instance.
	 */
	private static final SmartLog instance = new SmartLog();

	public static SmartLog getInstance() {
		return instance;
	}

	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
