/*
 * Caches one gallery row's four cell containers, thumbnails and labels, indexed by column.
 */
package com.obrara.mhm.gallery;

import android.view.View;
import android.widget.TextView;

import com.obrara.mhm.view.RotateImageView;

public class ItemViewHolder {
    public View[] layouts = new View[4];
    public RotateImageView[] images = new RotateImageView[4];
    public TextView[] labels = new TextView[4];
}
