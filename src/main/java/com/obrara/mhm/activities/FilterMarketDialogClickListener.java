/*
 * Removes managed dialog 1 when any button of its dialog is clicked, which matches the cancel path
 * so both ways out drop the dialog.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterMarketDialogClickListener implements DialogInterface.OnClickListener {
    final FilterMarketActivity activity;

    FilterMarketDialogClickListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.removeDialog(1);
    }
}
