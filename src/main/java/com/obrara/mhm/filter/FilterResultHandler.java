package com.obrara.mhm.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

/**
 * Delivers on the main looper, whichever thread builds FilterManager, since the results go to screens.
 * Message what 1 carries a FilterRequest.
 */
public class FilterResultHandler extends Handler {

	protected FilterResultHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message m) {
		if (m.what == 1 && m.obj instanceof FilterRequest) {
			FilterRequest fr = (FilterRequest) m.obj;
			if (fr.callback != null) {
				if (fr.result == null && TextUtils.isEmpty(fr.imageName)) {
					fr.callback.onNoResult(fr.filterData.mServerId, fr.extra);
				} else {
					fr.callback.onImageReady(fr.result, fr.imageName, fr.filterData.mServerId, fr.extra);
				}
			}
			// References are dropped after delivery so the request does not keep the bitmap or
			// callback alive.
			fr.callback = null;
			fr.result = null;
			fr.extra = null;
		}
	}
}
