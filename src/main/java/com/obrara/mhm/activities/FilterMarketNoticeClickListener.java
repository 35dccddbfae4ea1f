/*
 * On any button of the notice dialog, removes managed dialog 3 and records the current notice's
 * filterId under NOTICE_ID in the default shared preferences.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class FilterMarketNoticeClickListener implements DialogInterface.OnClickListener {
    final FilterMarketActivity activity;

    FilterMarketNoticeClickListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(3);

        Context context = this.activity.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = pref.edit();
        // The which argument is ignored, so every button stores the id; commit writes
        // synchronously before the click handler returns.
        edit.putInt("NOTICE_ID", this.activity.filterNotice.filterId);
        edit.commit();
    }
}
