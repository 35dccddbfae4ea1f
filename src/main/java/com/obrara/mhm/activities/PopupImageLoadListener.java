/*
 * Forwards the bitmap that BitmapCallback delivers to PopupActivity.showBitmap unchanged.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;

import com.obrara.mhm.popup.BitmapCallback;

/**
 * Hands the downloaded popup image to PopupActivity.
 */
class PopupImageLoadListener implements BitmapCallback {

    final PopupActivity activity;

    PopupImageLoadListener(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.activity.showBitmap(bitmap);
    }
}
