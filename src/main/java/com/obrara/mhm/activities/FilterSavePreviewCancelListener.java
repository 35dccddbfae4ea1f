/*
 * Removes managed dialog 0 from the save preview screen when its dialog is cancelled.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterSavePreviewCancelListener implements DialogInterface.OnCancelListener {

    final FilterSavePreviewActivity activity;

    FilterSavePreviewCancelListener(FilterSavePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.removeDialog(0);

    }
}
