/*
 * Turns integer message codes sent to it into UI actions on the popup activity. Because it is
 * created during the activity's field initialisation, it runs its work on that thread's Looper,
 * normally the main thread, so the view can be touched here.
 */
package com.obrara.mhm.billing.playbilling;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.view.ToastManager;

class PlayBillingHandler extends Handler {
	final PlayBillingPopupActivity activity;

	PlayBillingHandler(PlayBillingPopupActivity playBillingPopupActivity) {
		activity = playBillingPopupActivity;
	}

	// 0: item already purchased, 1: show the billing dialog background
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 0){
			ToastManager.show(activity.getApplicationContext(), R.string.this_is_purchased_item, Toast.LENGTH_LONG);
			Logger.info(activity.logTag, "이미 결제됨");
		} else if(msg.what == 1){
			activity.iabBackground.setVisibility(View.VISIBLE);
		}
	}
}
