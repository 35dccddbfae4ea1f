/*
 * Shows a finished preview in the filtering view, ignoring path, id and extra; when there is no
 * result the current image stays.
 */
package com.obrara.mhm.view;

import android.graphics.Bitmap;

import com.obrara.mhm.filter.FilterCallback;

/**
 * Shows a preview-size result.
 */
class PreviewFilterCallback implements FilterCallback {
	final ImageFilteringView view;

	PreviewFilterCallback(ImageFilteringView view) {
		this.view = view;
	}

	@Override
	public void onImageReady(Bitmap result, String path, int serverId, Object extra) {
		view.setImageBitmap(result);
	}

	@Override
	public void onNoResult(int serverId, Object extra) {
	}
}
