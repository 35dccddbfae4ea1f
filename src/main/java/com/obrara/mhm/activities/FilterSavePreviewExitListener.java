/*
 * On a dialog button click, runs the save preview screen's cleanUp before finish, so the cleanup
 * happens while the activity is still running.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterSavePreviewExitListener implements DialogInterface.OnClickListener {

    final FilterSavePreviewActivity activity;

    FilterSavePreviewExitListener(FilterSavePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.cleanUp();
        this.activity.finish();
    }
}
