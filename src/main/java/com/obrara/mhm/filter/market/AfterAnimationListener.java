/*
 * Clears the adapter's shared animating flag once the after image's zoom ends, so the row's click
 * listeners accept taps again; start and repeat events need no handling.
 */
package com.obrara.mhm.filter.market;

import android.view.animation.Animation;

class AfterAnimationListener implements Animation.AnimationListener
{
    private final AfterImageClickListener clickListener;

    AfterAnimationListener(final AfterImageClickListener listener)
    {
        clickListener = listener;
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        clickListener.adapter.animating = false;
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    { }

    @Override
    public void onAnimationStart(final Animation animation)
    { }

}
