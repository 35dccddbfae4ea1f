/*
 * Holds one album's name and id, as filled in by FacebookUploadActivity.loadAlbums.
 */
package com.obrara.mhm.share.facebook;

public class AlbumInfo {
    public String albumName;
    public String albumId;
    
    final FacebookUploadActivity activity;
    
    public AlbumInfo(FacebookUploadActivity activity) {
        this.activity = activity;
    }
}
