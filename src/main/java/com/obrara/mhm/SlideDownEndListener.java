package com.obrara.mhm;

import android.view.animation.Animation;

/**
 * When the top menu has dropped in, slides in the setting button and, when there is a notice, the
 * notice button.
 */
class SlideDownEndListener implements Animation.AnimationListener {

	final SlideDownRunnable runnable;

	SlideDownEndListener(SlideDownRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// Clears the flag that animateTopMenu set.
		this.runnable.activity.animating = false;
		// Posted rather than run here, so each slide starts on a later pass of the main loop.
		this.runnable.activity.settingButton.post(new ShowPanelRunnable(this.runnable.activity));
		if (this.runnable.visible) {
			this.runnable.activity.popupButton.post(new ShowToolbarRunnable(this.runnable.activity));
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
