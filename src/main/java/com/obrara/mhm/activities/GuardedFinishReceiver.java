/*
 * Finish receiver for BaseActivity: while mIgnoreFinish is set, the package's ".finish" broadcast
 * leaves the activity open; otherwise it finishes it.
 */
package com.obrara.mhm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GuardedFinishReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	
	GuardedFinishReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.mIgnoreFinish && intent.getAction().equalsIgnoreCase(activity.getPackageName() + ".finish")) {
			activity.finish();
		}
	}

}
