/*
 * Removes managed dialog 0 when any button of its dialog is clicked, the same result as cancelling
 * it.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterSavePreviewDialogClickListener implements DialogInterface.OnClickListener {

    final FilterSavePreviewActivity activity;

    FilterSavePreviewDialogClickListener(FilterSavePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(0);
    }
}
