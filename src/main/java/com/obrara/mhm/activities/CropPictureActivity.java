/*
 * Lets the user pan, zoom, rotate, flip and choose a crop ratio for a picked image. buildIntent
 * turns the picked content URI into a file path, hands that file's EXIF data to the
 * LocationTracker singleton, and puts the path and rotation into the intent that starts this
 * activity. onCreate finishes at once if that path is missing. Otherwise initViews wires the
 * header to a CropButtonListener and runs a PictureLoadTask on the BackgroundExecutor behind a
 * non-cancelable loading dialog. The header's function button is unclickable from initViews until
 * the window focus changes.
 */
package com.obrara.mhm.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.concurrent.pool.BackgroundExecutor;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ZoomAndCropImageView;

import java.io.IOException;

public class CropPictureActivity extends BaseActivity implements View.OnClickListener {

	private SpinnerHeaderView headerView;
	ZoomAndCropImageView cropImageView;
	private DisplayMetrics displayMetrics;

	private View rotateButton;
	private View flipButton;
	ImageView aspectRatioButton;

	View helpLayout;
	View helpBalloon;

	/**
	 * Also the key for the one-time help flag in onCreate.
	 */
	final String TAG = CropPictureActivity.class.getSimpleName();
	/**
	 * Starts at the first ratio of the cycle in onClick, so the first tap moves to square.
	 */
	int aspectMode = ZoomAndCropImageView.RATIO_3_4;
	
	private SpinnerHeaderListener headerClickListener = new CropButtonListener(this);

	/**
	 * Resolves the path from the "_data" column of the content resolver query. When the cursor is
	 * null or has no rows, the URI's own string is used as the path. The rotation extra is copied
	 * as is, or as -1 when the caller did not set it.
	 */
	public static Intent buildIntent(Context context, Intent intent) {
		ContentResolver contentResolver = context.getContentResolver();
		String picturePath = null;
		Uri selectedImageUri = intent.getData();
		Cursor cursor = contentResolver.query(selectedImageUri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			picturePath = cursor.getString(cursor.getColumnIndex("_data"));
		} else {
			picturePath = intent.getData().toString();
		}
		// Closed on both branches, whether or not it had a row.
		if (cursor != null) {
			cursor.close();
		}

		// load exif after finish setting new original picture path
		try {
			// If ExifInterface cannot read the path, only a warning is logged, setExif is not
			// called, and the intent is still built.
			ExifInterface exif = new ExifInterface(picturePath);
			LocationTracker.getInstance(context).setExif(exif);
		} catch (IOException e) {
			Logger.logWarning(CropPictureActivity.class.getSimpleName(), "Cannot make ExifInterface instance of image file");
		}

		Intent intentSetPicture = new Intent(context, CropPictureActivity.class);
		intentSetPicture.putExtra("ORIGINAL_PICTURE", picturePath);
		intentSetPicture.putExtra("EXTRA_ORIGINAL_PICTURE_ROTATION",
				intent.getIntExtra("EXTRA_ORIGINAL_PICTURE_ROTATION", -1));

		return intentSetPicture;
	}

	/**
	 * Callable from any thread, because the toast runnable is posted to the UI thread.
	 */
	void showMessage(int resId) {
		runOnUiThread(new CropToastRunnable(this, resId));
	}

	/**
	 * Assumes the view's drawable is a BitmapDrawable. The isRecycled check keeps a bitmap from
	 * being recycled twice, and the view is cleared so it no longer draws the recycled bitmap.
	 */
	private void recycleImage() {
		if (cropImageView != null) {
			BitmapDrawable inDrawable = (BitmapDrawable) cropImageView.getDrawable();
			if (inDrawable != null && inDrawable.getBitmap() != null && inDrawable.getBitmap().isRecycled() == false) {
				inDrawable.getBitmap().recycle();
				cropImageView.setImageBitmap(null);
				System.gc();
			}
		}
	}

	private void initViews() {
		headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		// The function button stays unclickable here until onWindowFocusChanged enables it.
		headerView.setClickListeners(false, true, true);
		headerView.setOnClickHeaderListener(headerClickListener);
		headerView.setFunctionButtonClickable(false);
		cropImageView = (ZoomAndCropImageView) findViewById(R.id.ChoosePicture);
		cropImageView.setGestureEnabled(ZoomAndCropImageView.GESTURE_PAN | ZoomAndCropImageView.GESTURE_ZOOM | ZoomAndCropImageView.GESTURE_DOUBLE_TAP_RESET);
		// Non-cancelable, so the user cannot dismiss it while the picture loads.
		loadingDialog.setCancelable(false);

		helpLayout = findViewById(R.id.HelpLayout);
		helpBalloon = findViewById(R.id.HelpBalloon);
		
		loadPicture();
	}

	private void loadPicture() {
		loadingDialog.show();
		// The dialog is shown before the task is queued, and the task runs off the UI thread;
		// nothing here hides the dialog.
		BackgroundExecutor.getInstance().execute(new PictureLoadTask(this));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.Rotate) {
			view.setClickable(false);
			cropImageView.rotate();
			view.setClickable(true);
		} else if (view.getId() == R.id.Flip) {
			view.setClickable(false);
			cropImageView.flip();
			view.setClickable(true);
		} else if (view.getId() == R.id.CropAspectRatioBtn) {
			// Cycles the ratio 3:4 -> square -> 4:3 -> 3:4; any other value falls back to 3:4. Each
			// icon shows the ratio the new mode selects.
			if (aspectMode == ZoomAndCropImageView.RATIO_3_4) {
				aspectMode = ZoomAndCropImageView.RATIO_SQUARE;
				aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_11);
			} else if (aspectMode == ZoomAndCropImageView.RATIO_SQUARE) {
				aspectMode = ZoomAndCropImageView.RATIO_4_3;
				aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_43);
			} else {
				aspectMode = ZoomAndCropImageView.RATIO_3_4;
				aspectRatioButton.setImageResource(R.drawable.btn_drawable_ratio_34);
			}
			cropImageView.setImageRatio(aspectMode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The buttons get their listeners before the intent checks, so they are wired even when
		// the activity finishes right away.
		rotateButton = findViewById(R.id.Rotate);
		rotateButton.setOnClickListener(this);

		flipButton = findViewById(R.id.Flip);
		flipButton.setOnClickListener(this);

		aspectRatioButton = (ImageView) findViewById(R.id.CropAspectRatioBtn);
		aspectRatioButton.setOnClickListener(this);

		// finish() does not return, so each check returns after it.
		if (getIntent() == null) {
			Logger.logError(TAG, getResources().getString(R.string.invalid_intent));
			finish();
			return;
		}

		// Without the path extra, nothing is loaded: the activity finishes before initViews starts
		// the load task.
		if (getIntent().getStringExtra("ORIGINAL_PICTURE") == null) {
			showInvalidPictureError();
			finish();
			return;
		}

		initViews();
		
		// The help overlay shows when guides are on or when takeOneTimeFlag(TAG) returns true.
		// Because of short-circuiting, the flag is not taken while guides are on.
		if (AppSettings.getInstance(this).isShowGuides()
				|| AppSettings.getInstance(this).takeOneTimeFlag(TAG)) {
			helpBalloon.setVisibility(View.VISIBLE);
			helpLayout.setVisibility(View.VISIBLE);
			helpLayout.setOnClickListener(new CropHideClickListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is hidden and the bitmap freed before super.onDestroy.
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
		recycleImage();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Relies on the header's layout: its third grandchild under the first child is the
		// function button, made clickable again on each resume.
		ViewGroup subView = (ViewGroup) headerView.getChildAt(0);
		View function = subView.getChildAt(2);
		function.setClickable(true);
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, and only ever enables the button.
		headerView.setFunctionButtonClickable(true);
	}

}
