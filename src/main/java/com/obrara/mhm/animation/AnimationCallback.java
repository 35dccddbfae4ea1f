/*
 * Callback that receives the view whose animation has finished.
 */
package com.obrara.mhm.animation;

import android.view.View;

public interface AnimationCallback {
	public void onAnimationDone(View aView);
}
