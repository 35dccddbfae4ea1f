package com.obrara.mhm;

import android.view.View;

import com.obrara.mhm.settings.AppSettings;

/**
 * Shows the top menu when the server has a popup, hiding it and the popup button otherwise.
 */
class StateChangeRunnable implements Runnable {

	final StateChangeListener listener;
	final boolean hasPopup;

	StateChangeRunnable(StateChangeListener listener, boolean hasPopup) {
		this.listener = listener;
		this.hasPopup = hasPopup;
	}

	@Override
	public void run() {
		if (this.hasPopup) {
			// Skips a new slide-in while an animation is already running.
			if (!this.listener.activity.animating) {
				this.listener.activity.animateTopMenu(true);
			}
			if (AppSettings.getInstance(this.listener.activity.getApplicationContext()).shouldShowPopup()) {
				// The popup opens through its button's click handler so the same code path runs.
				this.listener.activity.popupButton.performClick();
			}
		} else {
			this.listener.activity.popupButton.setVisibility(View.INVISIBLE);
			this.listener.activity.animateTopMenu(false);
		}
	}
}
