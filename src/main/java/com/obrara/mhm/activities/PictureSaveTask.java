/*
 * Background task that turns a camera JPEG into the image handed to the filter stage. It works out
 * the picture's rotation from the activity's screen rotation and camera display orientation, saves
 * the picture, then either returns its URI (image-pick mode) or decodes it at the target size,
 * re-rendering it rotated and cropped when size or rotation differ, and gives it to FilterManager.
 * The outcome reaches the UI through posted runnables: FileSaveResultRunnable from the finally
 * block outside pick mode, plus CaptureErrorFinish or CaptureErrorFinishAlt on a thrown error.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;

import com.obrara.mhm.R;
import com.obrara.mhm.concurrent.pool.IdentityKey;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BitmapUtil;
import com.obrara.mhm.utilities.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

class PictureSaveTask extends IdentityKey {
	/**
	 * Replaced by a re-encoded copy when the camera gives square output.
	 */
	private byte[] jpegData;
	final Camera camera;
	final CameraActivity cameraActivity;
	public PictureSaveTask(CameraActivity cameraActivity, byte[] data, Camera camera)
	{
		super(null);
		this.cameraActivity = cameraActivity;
		jpegData = data;
		this.camera = camera;
	}
	@Override
	public void run() {
		// Read by the finally block, so each early return or catch must leave it set.
		boolean saved = false;
		Intent extraIntent = new Intent();
		try {
			// Combine the screen orientation with the camera's display rotation, normalized to 0..359
			int displayRotation = (cameraActivity.rotation == 0) ? cameraActivity.cameraController.getDisplayOrientation()
					: (cameraActivity.rotation == 1) ? (cameraActivity.flipPreview ? (cameraActivity.cameraController
							.getDisplayOrientation() - 90) : (cameraActivity.cameraController.getDisplayOrientation() + 90))
							: (cameraActivity.rotation == 2) ? (cameraActivity.cameraController.getDisplayOrientation() + 180)
									: (cameraActivity.flipPreview ? (cameraActivity.cameraController.getDisplayOrientation() + 90)
											: (cameraActivity.cameraController.getDisplayOrientation() - 90));
			// Java's % keeps the sign, so for example an orientation of 0 with rotation 3 gives
			// -90, which becomes 270 below.
			displayRotation = displayRotation % 360;
			if (displayRotation < 0) {
				displayRotation = displayRotation + 360;
			}
			
			ImageFileManager.getInstance(cameraActivity).clearTempFolder();
			if (cameraActivity.cameraController.isSquareOutput()) {
				// Square output is decoded, normalized by BitmapUtils and re-encoded as a
				// quality-100 JPEG before saving.
				Bitmap dataBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
				dataBitmap = BitmapUtils.normalizeBitmap(dataBitmap);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				try {
					dataBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					jpegData = outStream.toByteArray();
				} finally {
					outStream.close();
				}
			}
			
			String pictureFileFullPath = ImageFileManager.getInstance(cameraActivity).saveCameraPicture(jpegData, cameraActivity.saveOriginalImage, displayRotation, camera.getParameters().getPictureSize());
			System.gc();
			
			// Pick mode hands the saved file's URI back to the caller and finishes; the finally
			// block then posts no result runnable.
			if (cameraActivity.imagePickMode) {
				Intent resultIntent = new Intent();
				resultIntent.setData(Uri.parse(pictureFileFullPath));
				cameraActivity.setResult(Activity.RESULT_OK, resultIntent);
				cameraActivity.finish();
				return;
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Reads only the saved file's dimensions into opt, without decoding pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pictureFileFullPath, opt);
			
			// Base edge length: the file's longer side for square output, otherwise the activity's
			// cameraMode value.
			int mSize = 0;
			if (cameraActivity.cameraController.isSquareOutput()) {
				mSize = (opt.outHeight < opt.outWidth) ? opt.outWidth : opt.outHeight;
			} else {
				mSize = cameraActivity.cameraMode;
			}
			
			int tempSizeW = 0;
			int tempSizeH = 0;
			
			// With mSize 1000, mode 1 gives 750x750; otherwise a landscape file gives 1000x750, a
			// portrait one 750x1000, and a square file 750x750, since neither strict comparison
			// holds.
			if (cameraActivity.aspectRatioMode == 1) {
				tempSizeW = (int) (mSize * 0.75f);
				tempSizeH = (int) (mSize * 0.75f);
			} else {
				tempSizeW = (opt.outHeight < opt.outWidth) ? mSize : (int) (mSize * 0.75);
				tempSizeH = (opt.outHeight > opt.outWidth) ? mSize : (int) (mSize * 0.75);
			}
			
			Bitmap tempB = null;
			// Fast path: the file already matches the target size with no rotation, so it is
			// decoded and used without re-rendering.
			if (opt.outWidth == tempSizeW && opt.outHeight == tempSizeH && displayRotation == 0) {
				tempB = BitmapUtil.decodeFileScaled(pictureFileFullPath, mSize, 0, (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
				FilterManager.getInstance(cameraActivity).setImage(pictureFileFullPath, tempB);
			} else {
				// Re-render the picture at the target size and rotation
				Logger.debug(cameraActivity.logTag, "Image size missmatch");
				tempB = BitmapUtil.decodeFileScaled(pictureFileFullPath, mSize, 0, (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
				int iw = tempB.getWidth();
				int ih = tempB.getHeight();
				
				Bitmap bm = null;
				if (cameraActivity.aspectRatioMode == 1) {
					Rect rR = new Rect();
					// Center-crops to a square on the shorter side; for 1600x1200 the source rect
					// is left 200, right 1400, top 0, bottom 1200.
					if (iw > ih) {
						rR.top = 0;
						rR.bottom = ih;
						rR.left = (iw - ih) >> 1;
						rR.right = rR.left + ih;
					} else {
						rR.top = (ih - iw) >> 1;
						rR.bottom = rR.top + iw;
						rR.left = 0;
						rR.right = iw;
					}
					
					bm = Bitmap.createBitmap(tempSizeW, tempSizeH, (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
					
					Canvas cans = new Canvas(bm);
					// Rotating about the center keeps a square frame filled at any angle.
					cans.rotate(displayRotation, tempSizeW / 2, tempSizeH / 2);
					
					cans.drawBitmap(tempB, rR, new Rect(0, 0, tempSizeW, tempSizeH), cameraActivity.paint);
					tempB.recycle();
				} else {
					Rect rD = null;
					// For 90 or 270 degrees the output's width and height are swapped, so the
					// rotated picture fits.
					if (displayRotation == 0 || displayRotation == 180)
						bm = Bitmap.createBitmap(tempSizeW, tempSizeH, (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
					else
						bm = Bitmap.createBitmap(tempSizeH, tempSizeW, (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
					
					Canvas ca = new Canvas(bm);
					ca.rotate(displayRotation, bm.getWidth() / 2, bm.getHeight() / 2);
					
					// For a 1000x750 target at 90 degrees, bm is 750x1000 and rD is (-125, 125,
					// 875, 875), a centered 1000x750 rect that the rotated canvas turns upright.
					rD = new Rect((bm.getWidth() - tempSizeW) / 2, (bm.getHeight() - tempSizeH) / 2, (tempSizeW + bm.getWidth()) / 2, (tempSizeH + bm.getHeight()) / 2);
					ca.drawBitmap(tempB, null, rD, cameraActivity.paint);
					tempB.recycle();
				}
				ImageFileManager.getInstance(cameraActivity).clearTempFolder();
				// The re-rendered picture becomes the new path that FilterManager and the result
				// check use.
				pictureFileFullPath = ImageFileManager.getInstance(cameraActivity).saveTempBitmap(bm, Bitmap.CompressFormat.JPEG);
				FilterManager.getInstance(cameraActivity).setImage(pictureFileFullPath, bm);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				System.gc();
			}
			// A missing file returns early, and the finally block then reports failure.
			saved = new File(pictureFileFullPath).exists();
			if (saved == false) {
				return;
			}
			extraIntent.setData(Uri.parse(pictureFileFullPath));
			extraIntent.putExtra("EXTRA_ORIGINAL_PICTURE_ROTATION", displayRotation);
			saved = true;
		} catch (Exception e) {
			Logger.error(
					cameraActivity.logTag,
					"ToastMassage : "
							+ cameraActivity.getString(R.string.camera_do_not_take_picture),
					e);
			// The failure screen is posted to the UI thread; outside pick mode, the finally block
			// still posts FileSaveResultRunnable with saved false.
			cameraActivity.takePictureBtn.post(new CaptureErrorFinish(this));
			saved = false;
		} catch (OutOfMemoryError e) {
			Logger.error(
					cameraActivity.logTag,
					"ToastMassage : "
							+ cameraActivity.getString(R.string.camera_do_not_take_picture),
					e);
			cameraActivity.takePictureBtn.post(new CaptureErrorFinishAlt(this));
			saved = false;
		} finally {
			// In pick mode the activity has already been given its result, so nothing more is
			// posted.
			if (cameraActivity.imagePickMode == false) {
				cameraActivity.handler.post(new FileSaveResultRunnable(this, saved));
			}
			System.gc();
		}
	}
}
