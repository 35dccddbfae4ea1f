/*
 * Starts an endless small up-and-down shake of the activity's main arrow.
 */
package com.obrara.mhm;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class ShakeViewRunnable implements Runnable {

	final BounceEndListener listener;
	ShakeViewRunnable(BounceEndListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The arrow moves 5 px down over 300 ms, then reverses. With the infinite repeat count it
		// keeps shaking until another animation replaces it.
		Animation animation = new TranslateAnimation(0, 0, 0, 5);
		animation.setDuration(300);
		animation.setStartOffset(100);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this.listener.bounce.activity.getApplicationContext(), android.R.anim.accelerate_interpolator));
		this.listener.bounce.activity.mainArrow.startAnimation(animation);
	}
}
