/*
 * Finishes the image swap when the shrink animation ends. It clears the adapter's animating flag,
 * puts the after image back above the before image, and makes both images clickable and enabled so
 * either can be zoomed again.
 */
package com.obrara.mhm.filter.market;

import android.view.View;
import android.view.animation.Animation;

class SwapAnimationListener implements Animation.AnimationListener
{
    final ImageSwapClickListener swapClickListener;
    final View afterView;
    final View beforeView;

    SwapAnimationListener(final ImageSwapClickListener listener, final View after, final View before)
    {
        super();
        swapClickListener = listener;
        afterView = after;
        beforeView = before;
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        swapClickListener.adapter.animating = false;
        // Undoes the bringToFront done by the before zoom.
        afterView.bringToFront();
        beforeView.setClickable(true);
        afterView.setClickable(true);
        beforeView.setEnabled(true);
        afterView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    { }

    @Override
    public void onAnimationStart(final Animation animation)
    { }

}
