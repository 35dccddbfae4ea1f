/*
 * Handles a filtered thumbnail for one ImageFilteringView: the result is shown at once, and when
 * previewAfterThumbnail is set and filterData exists the view is switched to the preview type so
 * the larger image follows.
 */
package com.obrara.mhm.view;

import android.graphics.Bitmap;

import com.obrara.mhm.Global;
import com.obrara.mhm.filter.FilterCallback;

/**
 * Shows a thumbnail result; a view set to preview after the thumbnail then asks for the preview.
 */
class ThumbnailFilterCallback implements FilterCallback {
	final ImageFilteringView view;

	ThumbnailFilterCallback(ImageFilteringView view) {
		this.view = view;
	}

	@Override
	public void onImageReady(Bitmap result, String path, int serverId, Object extra) {
		view.setImageBitmap(result);
		// With filterData null the thumbnail stays and no preview is asked for.
		if (view.previewAfterThumbnail && view.filterData != null) {
			view.setFilter(view.filterData, Global.PREVIEW_TYPE);
			// An attached view gets no onAttachedToWindow any more, so it asks now.
			if (view.getWindowToken() != null) {
				// A view without a window token is not attached yet and is left to start filtering
				// when it attaches.
				view.applyFilter();
			}
		}
	}

	@Override
	public void onNoResult(int serverId, Object extra) {
	}
}
