package com.obrara.mhm.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.concurrent.pool.IdentityKey;
import com.obrara.mhm.utilities.BitmapUtil;
import com.obrara.mhm.utilities.BitmapUtils2;
import com.obrara.mhm.utilities.ImageSizeUtil;

import java.io.IOException;

/**
 * Loads the picture named by the "ORIGINAL_PICTURE" extra off the UI thread, then hands the bitmap
 * and rotation to the UI thread for display.
 */
class PictureLoadTask extends IdentityKey {
	final CropPictureActivity activity;

	public PictureLoadTask(CropPictureActivity activity) {
		super(null);
		this.activity = activity;
	}

	@Override
	public void run() {
		System.gc();
		String filename = activity.getIntent().getStringExtra("ORIGINAL_PICTURE");
		// -1 marks "no rotation supplied"; only then is the rotation read from the file's EXIF
		// data. If that read fails, the picture is shown as stored (0).
		int rotation = activity.getIntent().getIntExtra("EXTRA_ORIGINAL_PICTURE_ROTATION", -1);
		if (rotation == -1) {
			try {
				rotation = BitmapUtils2.getExifRotation(filename);
			} catch (IOException e) {
				rotation = 0;
				Logger.error(this.activity.TAG, "Cannot make ExifInterface instance of image file");
			}
		}
		Bitmap original = null;
		try {
			// Below SDK 9 the picture is decoded as ARGB_4444, which halves memory per pixel
			// against ARGB_8888.
			original = BitmapUtil.decodeFileScaled(filename, ImageSizeUtil.getImageSize(activity, Configuration.ORIENTATION_LANDSCAPE), AppSettings.getInstance(activity)
					.getMaxTextureSize(), Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			// A missing or unreadable file ends with a null bitmap; BitmapDisplayRunnable shows the
			// error and closes the screen.
			Logger.error(this.activity.TAG, "Cannot decode image file");
			System.gc();
		}
		// Always posted, even with a null bitmap, so the progress dialog is hidden in every case.
		activity.runOnUiThread(new BitmapDisplayRunnable(this, original, rotation));
	}
}
