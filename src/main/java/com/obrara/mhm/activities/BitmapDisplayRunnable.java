package com.obrara.mhm.activities;

import android.graphics.Bitmap;

import com.obrara.mhm.R;
import com.obrara.mhm.view.ZoomAndCropImageView;

/**
 * Runs on the UI thread. It shows the decoded bitmap and picks the starting crop ratio from its
 * shape and rotation.
 */
class BitmapDisplayRunnable implements Runnable {
    final PictureLoadTask owner;
    final Bitmap bitmap;
    final int rotation;

    BitmapDisplayRunnable(PictureLoadTask owner, Bitmap bitmap, int rotation) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        // Hidden before the null check so the dialog never stays up when decoding failed.
        owner.activity.progressDialog.hide();

        if (bitmap != null) {
            owner.activity.cropImageView.setImageBitmap(bitmap);
            owner.activity.cropImageView.setBaseRotation(rotation);

            // A rotation of 90 or 270 swaps how the image appears. A portrait bitmap turned 90
            // degrees looks landscape, so it gets RATIO_4_3 and the 4:3 button instead of 3:4.
            if (bitmap.getHeight() > bitmap.getWidth()) { // Portrait
                if (rotation == 0 || rotation == 180) {
                    owner.activity.aspectMode = ZoomAndCropImageView.RATIO_3_4;
                    owner.activity.aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_34);
                } else {
                    owner.activity.aspectMode = ZoomAndCropImageView.RATIO_4_3;
                    owner.activity.aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_43);
                }
            } else if (bitmap.getHeight() < bitmap.getWidth()) { // Landscape
                if (rotation == 0 || rotation == 180) {
                    owner.activity.aspectMode = ZoomAndCropImageView.RATIO_4_3;
                    owner.activity.aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_43);
                } else {
                    owner.activity.aspectMode = ZoomAndCropImageView.RATIO_3_4;
                    owner.activity.aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_34);
                }
            } else { // Square
                owner.activity.aspectMode = ZoomAndCropImageView.RATIO_SQUARE;
                owner.activity.aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_11);
            }
            // Must run after ratio is set so the crop view uses the value chosen above.
            owner.activity.cropImageView.setImageRatio(owner.activity.aspectMode);
        } else {
            // A null bitmap means decoding failed: the error shows and the screen closes instead
            // of showing an empty crop view.
            owner.activity.showImageError();
            owner.activity.finish();
        }
    }
}
