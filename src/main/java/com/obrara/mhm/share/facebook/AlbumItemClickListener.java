/*
 * Makes a tapped album the selection. It stores the id at the tapped position in selectedId and
 * redraws the list so the check mark moves to that row.
 */
package com.obrara.mhm.share.facebook;

import android.view.View;
import android.widget.AdapterView;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final FacebookAlbumListActivity activity;
    
    AlbumItemClickListener(FacebookAlbumListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedId = activity.albumIds.get(position);
        activity.adapter.notifyDataSetChanged();
    }
}
