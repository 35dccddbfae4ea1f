/*
 * Handles the album picker's header. Its previous button returns the current selection as album_ID
 * with RESULT_OK and closes the list. Title and function clicks do nothing.
 */
package com.obrara.mhm.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class AlbumListTitleListener implements SpinnerHeaderListener {
    final FacebookAlbumListActivity activity;
    
    AlbumListTitleListener(FacebookAlbumListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPreviousButtonClick(View v) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("album_ID", activity.selectedId));
        activity.finish();
    }
    
    @Override
    public void onTitleTextClick(View v) {
    }
    
    @Override
    public void onFunctionButtonClick(View v) {
    }
}
