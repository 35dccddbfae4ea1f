/*
 * Turns taps on the detail screen's left and right arrow views into D-pad left and right key
 * presses on its image gallery, so the arrows step through the gallery like a keypad would.
 */
package com.obrara.mhm.activities;

import android.view.KeyEvent;
import android.view.View;

class ArrowKeyClickListener implements View.OnClickListener {
    final FilterManagerDetailViewActivity activity;

    ArrowKeyClickListener(FilterManagerDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.activity.arrowLeft)) {
            // The key event is passed as null, so the gallery's onKeyDown must act on the key code
            // alone.
            this.activity.imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else if (v.equals(this.activity.arrowRight)) {
            this.activity.imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }
}
