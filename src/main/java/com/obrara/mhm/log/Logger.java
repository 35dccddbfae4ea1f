/*
 * Static logging calls that forward to android.util.Log. d and debug log at debug level; info and
 * log at info level; warn and logWarning at warning level; error, logError and exception at error
 * level. Methods that share a level are interchangeable, and the overloads that take a Throwable
 * pass it on so that Log prints its stack trace.
 */
package com.obrara.mhm.log;

import android.util.Log;

/**
 * The app's one logger: static calls that forward to android.util.Log.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Logs at info level even though a Throwable is attached.
	 */
	public static void log(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/**
	 * Logs exactly as error(tag, msg, t) does.
	 */
	public static void exception(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
