/*
 * Shrinks a row's zoomed image back to normal size when its image container is tapped and nothing
 * else animates. The zoom listeners disable the image that is not zoomed, so an enabled before
 * image is taken as the zoomed one. SwapAnimationListener restores both images when the 400 ms
 * shrink ends.
 */
package com.obrara.mhm.filter.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.obrara.mhm.R;

class ImageSwapClickListener implements View.OnClickListener
{
    final FilterListAdapter adapter;

    ImageSwapClickListener(FilterListAdapter a)
    {
        adapter = a;
    }

    @Override
    public void onClick(View view)
    {
        if (adapter.animating) return;

        view.setClickable(false);
        adapter.animating = true;
        View beforeImage = view.findViewById(R.id.BeforeImage);
        View afterImage = view.findViewById(R.id.AfterImage);
        float scaleX;
        float scaleY;
        Animation anim;
        View img;
        if (beforeImage.isEnabled())
        {
            scaleX = (float) view.getWidth() / beforeImage.getWidth();
            scaleY = (float) view.getHeight() / beforeImage.getHeight();
            // Reverses the before zoom, going from the parent-to-image ratio down to 1 and
            // pivoting on the top-left corner.
            anim = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f);
            img = beforeImage;
        }
        else
        {
            scaleX = (float) view.getWidth() / afterImage.getWidth();
            scaleY = (float) view.getHeight() / afterImage.getHeight();

            // Uses the bottom-right pivot, matching the after zoom.
            anim = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    1.0f);
            img = afterImage;
        }

        anim.setDuration(400);
        img.startAnimation(anim);

        anim.setAnimationListener(new SwapAnimationListener(this, afterImage, beforeImage));
    }
}
