/*
 * Callback pair around a popup's background work; onFinish runs when sharing ends.
 */
package com.obrara.mhm.view;

public interface PopupPrepareListener {
	void onPrepare();
	void onFinish();
}
