/*
 * Removes managed dialog 1 from the market activity when the attached dialog is cancelled, so a
 * later showDialog creates it again.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class FilterMarketCancelListener implements DialogInterface.OnCancelListener {

    final FilterMarketActivity activity;

    FilterMarketCancelListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onCancel(DialogInterface dialog) {
        this.activity.removeDialog(1);
    }
}
