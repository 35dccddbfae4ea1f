/*
 * Drops the activity's top menu in from above with a bounce and attaches SlideDownEndListener for
 * its end.
 */
package com.obrara.mhm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class SlideDownRunnable implements Runnable {

	final MainEntryActivity activity;
	final View view;
	final Boolean visible;

	SlideDownRunnable(MainEntryActivity activity, View view, Boolean visible) {
		this.activity = activity;
		this.view = view;
		this.visible = visible;
	}

	@Override
	public void run() {
		// The start y is minus the menu height minus the given view's bottom padding. For example,
		// 120 + 8 starts it at -128 px; after a 300 ms delay it bounces down to 0 over 1000 ms.
		Animation animation = new TranslateAnimation(0, 0, -this.activity.topMenuLayout.getHeight() - this.view.getPaddingBottom(), 0);
		animation.setDuration(1000);
		animation.setStartOffset(300);
		animation.setInterpolator(AnimationUtils.loadInterpolator(this.activity.getApplicationContext(), android.R.anim.bounce_interpolator));
		animation.setAnimationListener(new SlideDownEndListener(this));

		// Made visible before starting, so the animation can be seen from its first frame.
		this.activity.topMenuLayout.setVisibility(View.VISIBLE);
		this.activity.topMenuLayout.startAnimation(animation);
	}
}
