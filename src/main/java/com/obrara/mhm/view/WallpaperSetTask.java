/*
 * Background thread that loads the popup's shared file as a scaled bitmap and sets it as the
 * device wallpaper. It then messages the popup's handler: 1 on success, or 2 when an IOException
 * is thrown.
 */
package com.obrara.mhm.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.obrara.mhm.log.Logger;
import com.obrara.mhm.storage.ImageFileManager;

import java.io.IOException;

class WallpaperSetTask extends Thread {
	final SharePopupView popup;

	WallpaperSetTask(SharePopupView popup) {
		this.popup = popup;
	}

	@Override
	public void run() {
		try {
			WallpaperManager manager = WallpaperManager.getInstance(this.popup.context);
			Bitmap bitmap = ImageFileManager.getInstance(this.popup.context).loadScaledBitmap(this.popup.shareFileName);
			manager.setBitmap(bitmap);
			popup.handler.sendEmptyMessage(1);
		} catch (IOException e) {
			popup.handler.sendEmptyMessage(2);
			Logger.error(popup.logTag, "shareWallpaper failed", e);
		}
	}
}
