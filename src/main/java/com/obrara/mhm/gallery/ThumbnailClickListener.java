/*
 * Handles taps on gallery thumbnails. It reads the ImageItem the adapter placed in the view's tag
 * and opens its photo through CropPictureActivity.buildIntent, started from the adapter's
 * activity.
 */
package com.obrara.mhm.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.CropPictureActivity;
import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.view.ToastManager;

/* package */class ThumbnailClickListener implements View.OnClickListener {
    final GalleryAdapter owner;

    /* package */ThumbnailClickListener(GalleryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final ImageItem item = (ImageItem) v.getTag();
        // valid becomes true only when a bitmap is shown, from memory or after loading. A damaged
        // photo therefore only gets a toast.
        if (item.valid == false) {
            ToastManager.show(owner.activity.getApplicationContext(), R.string.collage_gallery_select_photo_invalid, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        // The item's path is passed as the intent data for buildIntent to wrap.
        intent.setData(Uri.parse(item.path));
        owner.activity.startActivity(CropPictureActivity.buildIntent(owner.activity, intent));
    }
}
