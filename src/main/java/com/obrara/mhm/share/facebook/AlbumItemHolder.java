/*
 * Caches one album row's layout, title and check mark so AlbumListAdapter can refill recycled
 * rows.
 */
package com.obrara.mhm.share.facebook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AlbumItemHolder {
    final AlbumListAdapter adapter;
    
    LinearLayout row;
    TextView title;
    ImageView check;
    
    AlbumItemHolder(AlbumListAdapter adapter) {
        this.adapter = adapter;
    }
}
