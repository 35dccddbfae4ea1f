/*
 * Handles the update dialog's confirm button. It opens this app's page in a store app, logs when
 * none can handle the request, and then removes dialog 8 and closes the activity.
 */
package com.obrara.mhm.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obrara.mhm.log.Logger;

class MarketUpdateClickListener implements DialogInterface.OnClickListener {
    final AppUpdateActivity activity;

    MarketUpdateClickListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme addresses the store listing by package name.
        intent.setData(Uri.parse("market://details?id=com.obrara.mhm"));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(this.activity.logTag, "There is no market for update");
        }
        this.activity.removeDialog(8);
        this.activity.finish();
    }
}
