/*
 * Loads one thumbnail off the main thread. It tries the memory cache, then the disk thumbnail,
 * then decodes the original at a sampled size and saves that to disk. It then posts the bitmap,
 * which may be null, to GalleryCache's handler inside a ThumbnailApplyRunnable.
 */
package com.obrara.mhm.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.concurrent.pool.IdentityKey;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.view.RotateImageView;

class ThumbnailLoadTask extends IdentityKey {
    final GalleryCache cache;
    private BitmapFactory.Options boundsOptions;
    ThumbnailTarget target;

    public ThumbnailLoadTask(GalleryCache cache, RotateImageView target) {
        // Keyed by item id through IdentityKey. The tagged ImageItem is captured now, so
        // ThumbnailApplyRunnable can tell whether the view was rebound in the meantime.
        super(((ImageItem) target.getTag()).id);
        this.cache = cache;
        this.target = new ThumbnailTarget(target, (ImageItem) target.getTag());

        boundsOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        boundsOptions.inJustDecodeBounds = true;
    }

    @Override
    public void run() {

        try {
            Bitmap bitmap = GalleryCache.getCachedBitmap(target.image);
            if (bitmap == null) {
                bitmap = GalleryCache.loadDiskThumbnail(target.item.id);
            }

            if (bitmap == null) {

                BitmapFactory.decodeFile(target.item.path, boundsOptions);
                final int height = boundsOptions.outHeight;
                final int width = boundsOptions.outWidth;
                // Non-positive sizes mean the file could not be read as an image. bitmap stays
                // null and the damaged-file image is applied.
                if (height > 0 && width > 0) {
                    bitmap = GalleryCache.decodeSampled(width, height, target.item.path);
                    if (bitmap != null) {
                        try {
                            GalleryCache.saveToDisk(bitmap, target.item.id, Bitmap.CompressFormat.JPEG);
                        } catch (Exception e) {
                            // A failed disk save is only logged, and the decoded bitmap is still
                            // delivered.
                            Logger.error(cache.logTag, "ImageThumbMemoryLoader", e);
                        }
                    }
                }
            }

            cache.handler.post(new ThumbnailApplyRunnable(this, bitmap));
        } catch (Exception e) {
            // On an exception nothing is posted, so the cell stays blank and unclickable.
            Logger.error(cache.logTag, "ImageThumbMemoryLoader", e);
        }
    }
}
