/*
 * Turns clicks on the detail screen's left and right arrows into gallery navigation; clicks on any
 * other view are ignored.
 */
package com.obrara.mhm.activities;

import android.view.KeyEvent;
import android.view.View;

class DetailArrowClickListener implements View.OnClickListener {

    final FilterMarketDetailViewActivity activity;

    DetailArrowClickListener(FilterMarketDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each arrow is passed to the gallery's onKeyDown as a D-pad left or right key code, with
        // a null KeyEvent.
        if (view.equals(this.activity.arrowLeft)) {
            this.activity.imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }
        else if (view.equals(this.activity.arrowRight)) {
            this.activity.imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }

}
