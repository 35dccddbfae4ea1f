/*
 * Slides the market button up from below the screen and chains the main arrow animation through
 * SlideUpEndListener.
 */
package com.obrara.mhm;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class SlideUpRunnable implements Runnable {
	
	final MainEntryActivity activity;
	final DisplayMetrics metrics;	
	SlideUpRunnable(MainEntryActivity activity, DisplayMetrics metrics) {
		this.activity = activity;
		this.metrics = metrics;
	}
	@Override
	public void run() {
		// The start y is the full display height in pixels. On a 1920 px tall screen, the button
		// starts 1920 px below its place and accelerates up over 800 ms.
		Animation animation = new TranslateAnimation(0, 0, metrics.heightPixels, 0);
		animation.setDuration(800);
		animation.setInterpolator(AnimationUtils.loadInterpolator(activity.getApplicationContext(), android.R.anim.accelerate_interpolator));
		animation.setAnimationListener(new SlideUpEndListener(this));
		activity.marketButton.setVisibility(View.VISIBLE);
		activity.marketButton.startAnimation(animation);
	}
}
