/*
 * Zooms the after image to fill its parent when it is tapped in the selected row while nothing
 * else animates. It disables the before image, sets the adapter's shared animating flag, and
 * AfterAnimationListener clears that flag when the 400 ms scale ends.
 */
package com.obrara.mhm.filter.market;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.obrara.mhm.R;

class AfterImageClickListener implements View.OnClickListener
{
    final FilterListAdapter adapter;

    AfterImageClickListener(FilterListAdapter a)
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
        
        View beforeImage = parentGroup.findViewById(R.id.BeforeImage); 
        beforeImage.setClickable(false);
        beforeImage.setEnabled(false);
        parentGroup.setClickable(true);
        adapter.animating = true;
        view.setEnabled(true);
        // A 100 px image in a 300 px parent gives a scale of 3.
        float scaleX = (float) parentGroup.getWidth() / view.getWidth();
        float scaleY = (float) parentGroup.getHeight() / view.getHeight();

        // Pivots on the image's bottom-right corner, and fill-after keeps it enlarged until the
        // swap listener shrinks it.
        Animation anim = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(400);
        anim.setAnimationListener(new AfterAnimationListener(this));
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
