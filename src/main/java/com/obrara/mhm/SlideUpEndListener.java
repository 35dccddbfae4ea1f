package com.obrara.mhm;

import android.view.animation.Animation;

/**
 * Chains the arrow animation after the market button slide finishes.
 */
class SlideUpEndListener implements Animation.AnimationListener {

	final SlideUpRunnable animation;
	SlideUpEndListener(SlideUpRunnable runnable) {
		this.animation = runnable;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		this.animation.activity.animateMainArrow();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
