/*
 * Handles a click on an update dialog button by removing managed dialog 8 and then finishing the
 * update activity.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class AppUpdateDialogClickListener implements DialogInterface.OnClickListener {
    final AppUpdateActivity activity;

    AppUpdateDialogClickListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(8);
        this.activity.finish();
    }
}
