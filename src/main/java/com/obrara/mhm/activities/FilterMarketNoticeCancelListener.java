/*
 * Removes managed dialog 3 when the notice dialog is cancelled; unlike a button click, cancelling
 * stores nothing.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterMarketNoticeCancelListener implements DialogInterface.OnCancelListener {
    final FilterMarketActivity activity;

    FilterMarketNoticeCancelListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        this.activity.removeDialog(3);
    }
}
