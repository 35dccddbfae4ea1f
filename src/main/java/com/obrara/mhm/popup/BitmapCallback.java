package com.obrara.mhm.popup;

import android.graphics.Bitmap;

/**
 * Interface definition for a callback to be invoked when a popup {@link Bitmap} has been loaded
 */
public interface BitmapCallback {
    
    /**
     * Called when the image loaded..
     */
    public void onBitmapLoaded(Bitmap bitmap);
}
