/*
 * Animation listener that, when an animation ends, clears the animation from the view, optionally
 * hides the view, and then passes the view to an optional AnimationCallback. Start and repeat
 * events are ignored.
 */
package com.obrara.mhm.animation;

import android.view.View;
import android.view.animation.Animation;

final class ViewAnimationListener implements Animation.AnimationListener {
	private View view;
	private AnimationCallback callback;
	private boolean hideOnEnd = false;
	/**
	 * Always true: the constructor sets it again and nothing in this class changes it.
	 */
	private boolean clearOnEnd = true;


	public ViewAnimationListener(final View aView, final AnimationCallback aCallback, final boolean aHideOnEnd) {
		view = aView;
		callback = aCallback;
		hideOnEnd = aHideOnEnd;
		clearOnEnd = true;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		if (clearOnEnd) {
			view.clearAnimation();
		}
		// Hiding happens before the callback, so the callback sees the view in its final state.
		if (hideOnEnd) {
			view.setVisibility(View.GONE);
		}

		if (callback != null) {
			callback.onAnimationDone(view);
		}
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {

	}

	@Override
	public void onAnimationStart(final Animation animation) {

	}
}
