/*
 * Worker thread that fetches one popup image into the cache file named after its uid. Under the
 * cache's loadingStates lock it claims the uid by moving its state from LOADING or PENDING to
 * IN_PROGRESS. It then downloads only when an image URL is present and the file is missing. Under
 * the same lock it passes the decoded bitmap to any pending callback, clears the callback and
 * marks the uid FINISHED.
 */
package com.obrara.mhm.popup;

import android.text.TextUtils;

class PopupImageDownloader extends Thread {

    final PopupImageCache owner;
    final PopupInfo popupInfo;

    /**
     * Creates a new thread.
     * 
     * @param info The metadata needed to download the image
     */
    PopupImageDownloader(PopupImageCache owner, PopupInfo info) {
        super();

        this.owner = owner;
        this.popupInfo = info;
    }

    @Override
    public void run() {
        final int uid = popupInfo.uid;

        synchronized (owner.loadingStates) {
            // checkAndSetState first turns an unset state of 0 into LOADING, so a new uid passes
            // the first test; a state such as IN_PROGRESS or FINISHED fails both tests and the
            // thread exits without downloading.
            if (!owner.checkAndSetState(uid, PopupImageCache.LOADING) && !owner.checkAndSetState(uid, PopupImageCache.PENDING)) {
                return;
            }

            owner.loadingStates.put(uid, PopupImageCache.IN_PROGRESS);
        }

        // With an empty URL nothing is fetched here, and getCachedBitmap's own attempt fails on
        // the empty URL, so the callback receives null.
        if (!TextUtils.isEmpty(popupInfo.imageUrls)) {
            final String path = owner.cachePathPrefix + uid + "_.bmp";

            if (!PopupUtils.checkExistFile(path)) {
                owner.downloadImage(popupInfo.imageUrls, path);
            }
        }

        synchronized (owner.loadingStates) {
            if (owner.pendingCallback != null) {
                // The callback runs on this worker thread while the loadingStates lock is held, so
                // loadBitmap calls block until it returns.
                owner.pendingCallback.onBitmapLoaded(owner.getCachedBitmap(popupInfo));
                owner.pendingCallback = null;
            }
            owner.loadingStates.put(uid, PopupImageCache.FINISHED);
        }
    }
}
