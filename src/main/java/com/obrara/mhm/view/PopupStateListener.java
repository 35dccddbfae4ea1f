/*
 * Callback pair told when a popup opens and when it closes.
 */
package com.obrara.mhm.view;

public interface PopupStateListener {
	void onOpen();
	void onClose();
}
