/*
 * Listens to image download events for one ImageDownloadView and decides whether a finished bitmap
 * still belongs on it. An event whose imageURL differs from the view's current imageUrl is dropped
 * entirely, not even forwarded, so a late download for an earlier URL cannot replace the current
 * picture.
 */
package com.obrara.mhm.view;

import com.obrara.mhm.imagedownloader.ImageDownloadManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageDownloadManagerListener;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageInfo;

/**
 * Shows a finished download in its ImageDownloadView, fading it in, when the image is still the
 * one the view wants, and passes the event on to the view's own listener.
 */
class DownloadListener implements ImageDownloadManagerListener {
    final ImageDownloadView view;

    DownloadListener(ImageDownloadView view) {
        this.view = view;
    }

    /**
     * Progress events are ignored.
     */
    public void onProgress(int progress) {
    }

    @Override
    public void onImageDownloadComplete(String action, ImageInfo request) {
        // Requires view.imageUrl to be set before events arrive, since equals is called on it; a
        // null request is simply dropped.
        if (request == null || !this.view.imageUrl.equals(request.imageURL)) {
            return;
        }
        if (ImageDownloadManager.STATE_IMAGE_DOWNLOAD_COMPLETE.equals(action) && request.bitmap != null) {
            // fadeInPending is raised before setImageBitmap so the view already sees it when the
            // bitmap lands.
            this.view.fadeInPending = true;
            this.view.setImageBitmap(request.bitmap);
        }
        // Forwarded for every action on a matching URL, failures included, not only for completed
        // bitmaps.
        if (this.view.onImageDownloadListener != null) {
            this.view.onImageDownloadListener.onImageDownloadComplete(action, request);
        }
    }
}
