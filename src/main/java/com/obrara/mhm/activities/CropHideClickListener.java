/*
 * Click handler that dismisses the crop screen's help overlay by hiding its balloon and layout.
 */
package com.obrara.mhm.activities;

import android.view.View;

class CropHideClickListener implements View.OnClickListener {
    final CropPictureActivity activity;

    CropHideClickListener(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.helpBalloon.setVisibility(View.GONE);
        activity.helpLayout.setVisibility(View.GONE);
        // Also clears the help layout's listener, so the overlay takes no more taps.
        activity.helpLayout.setOnClickListener(null);
    }
}
