/*
 * Broadcast receiver that finishes its tab activity when the intent action equals the package name
 * plus ".finish", ignoring case. Any other action leaves the activity open.
 */
package com.obrara.mhm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

	final BaseTabActivity activity;
	
	FinishReceiver(BaseTabActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(activity.getPackageName() + ".finish")) {
			activity.finish();
		}
	}
}
