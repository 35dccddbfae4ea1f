/*
 * Runs loadAlbums off the main thread once the stored token proves verified.
 */
package com.obrara.mhm.share.facebook;

class AlbumListThread extends Thread {
    final UploadHandler handler;
    
    AlbumListThread(UploadHandler handler) {
        this.handler = handler;
    }
    
    public void run() {
        handler.activity.loadAlbums();
    }
}
