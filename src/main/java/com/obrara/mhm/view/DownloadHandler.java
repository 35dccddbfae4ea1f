/*
 * Runs on the main looper so each step may touch the view: every message raises the view's alpha
 * by 25, reschedules itself 20 ms later until 255 is reached, then clears fadeInPending.
 */
package com.obrara.mhm.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Fades the drawable of an ImageDownloadView in: each message 0 raises its alpha a step until 255.
 */
class DownloadHandler extends Handler {
    final ImageDownloadView view;

    DownloadHandler(ImageDownloadView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        Drawable drawable = this.view.getDrawable();
        // From 0 this gives 25, 50 … 250, then 255 after the cap: eleven steps.
        this.view.alpha = Math.min(255, this.view.alpha + 25);
        // With no drawable the alpha still advances, so the fade still ends.
        if (drawable != null) {
            drawable.setAlpha(this.view.alpha);
            this.view.invalidate();
        }
        if (this.view.alpha < 255) {
            sendEmptyMessageDelayed(0, 20);
        } else {
            this.view.fadeInPending = false;
        }
    }
}
