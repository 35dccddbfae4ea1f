/*
 * Pairs a thumbnail view with the ImageItem tagged on it when the load was requested; toString
 * shows only the id.
 */
package com.obrara.mhm.gallery;

import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.view.RotateImageView;

class ThumbnailTarget {
    public RotateImageView image;
    public ImageItem item;

    public ThumbnailTarget(RotateImageView image, ImageItem item) {
        this.image = image;
        this.item = item;
    }

    @Override
    public String toString() {
        return "Id:" + item.id;
    }
}
