/*
 * Runs loadAlbums on a background thread after a fresh login succeeds.
 */
package com.obrara.mhm.share.facebook;

class AlbumLoadThread extends Thread {
    final FacebookUploadActivity activity;
    
    AlbumLoadThread(FacebookUploadActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.loadAlbums();
    }
}
