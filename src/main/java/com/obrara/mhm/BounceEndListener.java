/*
 * Chains the arrow's bounce-in to a repeating shake once the bounce animation ends.
 */
package com.obrara.mhm;

import android.view.animation.Animation;

class BounceEndListener implements Animation.AnimationListener {

	final BounceViewRunnable bounce;

	BounceEndListener(BounceViewRunnable bounce) {
		this.bounce = bounce;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// The shake starts 100 ms after the bounce ends, posted through the arrow view.
		this.bounce.activity.mainArrow.postDelayed(new ShakeViewRunnable(this), 100);
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
