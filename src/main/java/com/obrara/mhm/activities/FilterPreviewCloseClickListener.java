/*
 * Hides the help overlay when the overlay itself is tapped.
 */
package com.obrara.mhm.activities;

import android.view.View;

class FilterPreviewCloseClickListener implements View.OnClickListener {

    final FilterPreviewActivity activity;

    FilterPreviewCloseClickListener(FilterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.activity.helpLayout)) {
            this.activity.helpLayout.setVisibility(View.GONE);
            // Removing the listener after hiding leaves the overlay with no click handler, so it
            // closes only once.
            this.activity.helpLayout.setOnClickListener(null);
        }
    }
}
