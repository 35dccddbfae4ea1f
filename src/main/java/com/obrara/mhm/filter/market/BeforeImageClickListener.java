/*
 * Zooms the before image to fill its parent when it is tapped in the selected row while nothing
 * else animates. It disables the after image, sets the adapter's animating flag, and
 * BeforeAnimationListener clears that flag after the 400 ms scale.
 */
package com.obrara.mhm.filter.market;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.obrara.mhm.R;

class BeforeImageClickListener implements View.OnClickListener
{
    final FilterListAdapter adapter;

    BeforeImageClickListener(FilterListAdapter a)
    {
        adapter = a;
    }

    @Override
    public void onClick(View view)
    {
        if (adapter.animating) return;
        if (adapter.selectedPosition != (Integer) view.getTag()) return;
        
        view.setClickable(false);
        
        ViewGroup parentGroup = FilterListAdapter.getParentGroup(view);
        if (parentGroup == null) return;
        
        View afterImage = parentGroup.findViewById(R.id.AfterImage);
        afterImage.setClickable(false);
        afterImage.setEnabled(false);
        parentGroup.setClickable(true);
        adapter.animating = true;
        // Raises it above the after image so the enlarged before image is drawn on top.
        view.bringToFront();
        view.setEnabled(true);
        float scaleX = (float) parentGroup.getWidth() / view.getWidth();
        float scaleY = (float) parentGroup.getHeight() / view.getHeight();

        // No pivot is given, so scaling grows from the image's top-left corner.
        Animation anim = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY);
        anim.setDuration(400);
        anim.setAnimationListener(new BeforeAnimationListener(this));
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
