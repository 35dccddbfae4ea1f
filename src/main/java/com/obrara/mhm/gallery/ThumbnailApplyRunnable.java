/*
 * Runs on GalleryCache's handler to put a loaded thumbnail, or a damaged-file image, onto its
 * view.
 */
package com.obrara.mhm.gallery;

import android.graphics.Bitmap;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.utilities.BitmapMemoryCache;

class ThumbnailApplyRunnable implements Runnable {
    final ThumbnailLoadTask task;
    final Bitmap bitmap;

    ThumbnailApplyRunnable(ThumbnailLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Reference check: the adapter tags a new ImageItem on every bind, so a result for a view
        // that has since been rebound is discarded.
        if ((ImageItem) task.target.image.getTag() != task.target.item) return;

        if (bitmap == null) {
            // A null result marks the item invalid, so a click shows a toast instead of opening
            // the photo.
            task.target.item.valid = false;
            task.target.image.setImageResource(R.drawable.img_damaged_file);
        } else {
            task.target.item.valid = true;
            task.target.image.setImageBitmap(bitmap);
            BitmapMemoryCache.getInstance().putBitmap("gallery" + task.target.item.id, bitmap);
        }
        // Enabled in both cases, so a damaged item can still report itself when tapped.
        task.target.image.setClickable(true);
    }
}
