package com.obrara.mhm.view;

import com.obrara.mhm.imagedownload.ImageDownloadListener;
import com.obrara.mhm.imagedownload.ImageDownloadRequest;

/**
 * Shows a finished download in its ImageDownloadView, fading it in, when the image is still the
 * one the view wants, and passes the event on to the view's own listener.
 */
class DownloadListener implements ImageDownloadListener {
    final ImageDownloadView view;

    DownloadListener(ImageDownloadView view) {
        this.view = view;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onImageDownload(String action, ImageDownloadRequest request) {
        if (request == null || !this.view.imageUrl.equals(request.url)) {
            return;
        }
        if ("IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE".equals(action) && request.bitmap != null) {
            this.view.fadeInPending = true;
            this.view.setImageBitmap(request.bitmap);
        }
        if (this.view.onImageDownloadListener != null) {
            this.view.onImageDownloadListener.onImageDownload(action, request);
        }
    }
}
