package com.obrara.mhm.view;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * Shows the new bitmap of an ImageDownloadView once the fade of the old one has ended.
 */
class FadeInListener implements Animation.AnimationListener {
    final ImageDownloadView view;
    final Bitmap bitmap;

    FadeInListener(ImageDownloadView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Swapping here rather than at the start keeps the old image visible for the whole fade.
        this.view.showBitmap(this.bitmap);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
