/*
 * Slides the setting button in from the right by its own width with an overshoot, making it
 * visible first.
 */
package com.obrara.mhm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class ShowPanelRunnable implements Runnable {

	final MainEntryActivity activity;

	ShowPanelRunnable(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The start x is the button's own width, so the button begins one width to the right and
		// settles at its layout position in 300 ms.
		Animation animation = new TranslateAnimation(this.activity.settingButton.getWidth(), 0, 0, 0);
		animation.setDuration(300);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this.activity.getApplicationContext(), android.R.anim.overshoot_interpolator));
		this.activity.settingButton.setVisibility(View.VISIBLE);
		this.activity.settingButton.startAnimation(animation);
	}
}
