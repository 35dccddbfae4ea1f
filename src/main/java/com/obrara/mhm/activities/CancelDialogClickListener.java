/*
 * Handles a market dialog's cancel button by removing the activity's managed dialog with id 3, so
 * the next request for it builds it anew.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final FilterMarketActivity activity;

    CancelDialogClickListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(3);
    }
}
