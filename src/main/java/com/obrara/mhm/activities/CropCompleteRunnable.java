/*
 * Draws the user's crop into a bitmap of fixed size and saves it as a temporary JPEG. It then
 * hands the image to FilterManager and posts the start of the filter thumbnail screen to the UI
 * thread. The output size comes from the saved image size and the crop view's orientation, and the
 * crop view's own drawing is scaled onto that bitmap. An OutOfMemoryError shows a message to the
 * user; any other exception is only logged.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.concurrent.pool.IdentityKey;

class CropCompleteRunnable extends IdentityKey {
	final CropPictureActivity activity;

	public CropCompleteRunnable(CropPictureActivity activity) {
		super(null);
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Logger.log(activity.TAG, "Start crop");
			// The temp folder is emptied before the new crop is saved into it, so only this crop's
			// file remains there.
			ImageFileManager.getInstance(activity).clearTempFolder();
			int imageSize = AppSettings.getInstance(activity).getImageSize();
			int width;
			int height;
			// The long side gets the full size and the short side three quarters. With a size of
			// 800, a portrait view gives 600x800, a landscape view 800x600 and a square view
			// 600x600.
			if (activity.cropImageView.getWidth() < activity.cropImageView.getHeight()) {
				width = (int) ((float) imageSize * 0.75f);
				height = imageSize;
			} else if (activity.cropImageView.getWidth() > activity.cropImageView.getHeight()) {
				width = imageSize;
				height = (int) ((float) imageSize * 0.75f);
			} else {
				width = (int) ((float) imageSize * 0.75f);
				height = (int) ((float) imageSize * 0.75f);
			}
			Logger.log(activity.TAG, "create bitmap");
			// ARGB_4444 halves the memory per pixel on platforms older than Gingerbread; later
			// ones get full 8-bit channels.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			// Black fills any part of the output that the cropped image does not cover.
			canvas.drawColor(Color.BLACK);  
			canvas.save();
			// Scaling by output size over view size lets the view draw in its own coordinates. For
			// a 400x300 view and an 800x600 output, both factors are 2.
			canvas.scale((float) width / (float) activity.cropImageView.getWidth(), (float) height / (float) activity.cropImageView.getHeight());
			activity.cropImageView.drawCroppedImage(canvas);
			canvas.restore();
			Logger.log(activity.TAG, "save final bitmap");
			String imgName = ImageFileManager.getInstance(activity).saveTempBitmap(bitmap, Bitmap.CompressFormat.JPEG);
			Logger.log(activity.TAG, "set bitmap");
			FilterManager.getInstance(activity).setImage(imgName, bitmap);
			// The bitmap is recycled right after setImage, so this runnable holds no pixel memory
			// when the next screen starts.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			Logger.log(activity.TAG, "start filter thumbnail");
			// The activity is started through a post to the UI thread rather than from this worker
			// thread.
			activity.runOnUiThread(new FilterThumbnailStarter(this));
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
			activity.showMessage(R.string.out_of_memory);
			Logger.log(activity.TAG, "CropCompleteRunnable", outOfMemoryError);
		} catch (Exception e) {
			Logger.log(activity.TAG, "CropCompleteRunnable", e);
		} finally {
			// The dialog goes on success and on any failure; dismiss may be called from this
			// worker thread. Errors other than OutOfMemoryError are only logged.
			activity.loadingDialog.dismiss();
		}
	}
}
