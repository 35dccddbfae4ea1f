/*
 * Tracks the share popup for the preview screen. Opening makes the share button clickable again
 * after the click listener disabled it. Closing decodes the saved image and opens a Facebook share
 * dialog with it as a single photo.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obrara.mhm.view.PopupStateListener;

class FilterPreviewShareListener implements PopupStateListener {

    final FilterPreviewActivity activity;

    FilterPreviewShareListener(FilterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        this.activity.shareButton.setClickable(true);
    }

    @Override
    public void onClose() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile with default options loads the image at full size, and it returns null when
        // the path cannot be decoded.
        Bitmap photo = BitmapFactory.decodeFile(this.activity.savedImagePath, options);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        ShareDialog.show(this.activity, sharePhotoContent);
    }

}
