/*
 * Drops the activity's main arrow in from above with a bounce, then hands off to BounceEndListener
 * for the shake.
 */
package com.obrara.mhm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class BounceViewRunnable implements Runnable {
	
	final MainEntryActivity activity;
	final View view;
	BounceViewRunnable(MainEntryActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		// The start offset is minus the sum of the view's height, the arrow's height and the
		// view's top and bottom padding. For example, 100 + 40 + 10 + 10 starts the arrow at -160
		// px, and it falls to 0.
		Animation animation = new TranslateAnimation(0, 0, - view.getHeight() - activity.mainArrow.getHeight() - view.getPaddingTop() - view.getPaddingBottom(), 0);
		animation.setDuration(1300);
		animation.setStartOffset(200);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(AnimationUtils.loadInterpolator(activity.getApplicationContext(), android.R.anim.bounce_interpolator));
		activity.mainArrow.setVisibility(View.VISIBLE);
		activity.mainArrow.startAnimation(animation);
		animation.setAnimationListener(new BounceEndListener(this));
	}
}
