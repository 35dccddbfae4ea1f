package com.obrara.mhm.view;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the handler's thread and closes the share popup; the same steps run for every message,
 * whether success or failure.
 */
class SharePopupHandler extends Handler {
	final SharePopupView popup;
	
	SharePopupHandler(SharePopupView popup) {
		this.popup = popup;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// 로딩 인디케이터를 dismiss 시키고,
		if (null != popup.indicatorListener) popup.indicatorListener.onFinish();
		
		// 공유가 끝났음을 알린다.
		if (null != popup.wallpaperListener) popup.wallpaperListener.onDismiss();
		
		// 팝업을 dismiss 시키고,
		popup.hide();
	}
}
