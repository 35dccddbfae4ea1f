/*
 * Makes a view visible and plays the wave_scale animation on it, calling the given callback when
 * the animation ends; the view stays visible afterwards.
 */
package com.obrara.mhm.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrara.mhm.R;

public class WaveAnimationHelper {

	public static void showWithWaveAnimation(Context aContext, View aView, AnimationCallback aAnimationCallback){
		// Visibility is set before the animation starts, because an animation on a hidden view
		// would not be seen.
		aView.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(aContext, R.anim.wave_scale);
		ViewAnimationListener listener = new ViewAnimationListener(aView, aAnimationCallback, false);
		animation.setAnimationListener(listener);
		aView.startAnimation(animation);
	}
}
