package com.obrara.mhm.view;

/**
 * Told when a touch on the tilt-shift view ends.
 */
public interface InvalidateListener {
	/**
	 * No arguments are passed, so the listener only learns that the touch ended.
	 */
	void onInvalidate();
}
