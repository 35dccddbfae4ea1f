/*
 * Tracks the share popup of the save preview screen. Opening makes the ShareButton clickable
 * again. Closing decodes the shared file and opens a Facebook share dialog with it as a single
 * photo.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obrara.mhm.R;
import com.obrara.mhm.view.PopupStateListener;

class FilterSavePreviewShareListener implements PopupStateListener {
    final FilterSavePreviewActivity activity;

    FilterSavePreviewShareListener(FilterSavePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        this.activity.findViewById(R.id.ShareButton).setClickable(true);
    }

    @Override
    public void onClose() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile with default options reads sharedFilePath at full size, and it returns null
        // when the file cannot be decoded.
        Bitmap photo = BitmapFactory.decodeFile(this.activity.sharedFilePath, options);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        ShareDialog.show(this.activity, sharePhotoContent);
    }

}
