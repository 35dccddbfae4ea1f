package com.obrara.mhm;

/**
 * Switches set at run time; enabled selects the test server (set from the market's search box).
 */
public class AppFlags {
	/**
	 * Static and never saved, so it is false again after the process restarts.
	 */
	public static boolean enabled;
}
