/*
 * Starts the main arrow animation once the market button has finished sliding up.
 */
package com.obrara.mhm;

import android.view.animation.Animation;

class SlideUpEndListener implements Animation.AnimationListener {

	final SlideUpRunnable runnable;
	SlideUpEndListener(SlideUpRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// The arrow's bounce is chained after the slide-up ends.
		this.runnable.activity.animateMainArrow();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
