/*
 * Slides the popup button in from the right by its own width with an overshoot, making it visible
 * first.
 */
package com.obrara.mhm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class ShowToolbarRunnable implements Runnable {

	final MainEntryActivity activity;
	ShowToolbarRunnable(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The start x is the button's width, so the button enters from one width to the right and
		// ends at its layout position.
		Animation popupAnim = new TranslateAnimation(this.activity.popupButton.getWidth(), 0, 0, 0);
		popupAnim.setDuration(300);
		popupAnim.setInterpolator(AnimationUtils.loadInterpolator(
				this.activity.getApplicationContext(), android.R.anim.overshoot_interpolator));
		this.activity.popupButton.setVisibility(View.VISIBLE);
		this.activity.popupButton.startAnimation(popupAnim);
	}
}
