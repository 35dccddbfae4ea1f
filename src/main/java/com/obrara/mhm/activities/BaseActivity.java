/*
 * Common base for the app's screens. On creation it ends the process if the system restored the
 * screen into a new process, registers a receiver for the package-wide finish broadcast, and
 * creates a non-cancelable loading dialog that onDestroy dismisses. A single overlay frame,
 * mFrame, carries either the spinner or the camera-icon indicator; each show method adds it only
 * while none is shown, and hideIndicator removes it and clears the cancel listener and the Back
 * block. Activity starts and finish get fade transitions, and further helpers open billing popups,
 * read version info, share a file through KakaoLink and return home.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.MainEntryActivity;
import com.obrara.mhm.R;
import com.obrara.mhm.animation.ViewAnimationUtil;
import com.obrara.mhm.billing.ollehbilling.OllehBillingPopupActivity;
import com.obrara.mhm.billing.playbilling.PlayBillingPopupActivity;
import com.obrara.mhm.billing.tstorebilling.TstoreBillingPopupActivity;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.RequestManager;
import com.obrara.mhm.preference.MHPreferenceManager;
import com.obrara.mhm.share.kakao.KakaoLink;
import com.obrara.mhm.view.LoadingDialog;
import com.obrara.mhm.view.RotateTextView;
import com.obrara.mhm.view.ToastManager;

import java.io.File;

public class BaseActivity extends Activity {
	/**
	 * Dialog id handled by onCreateDialog; passing it to showOvjetDialog builds the notice dialog.
	 */
	private static final int DIALOG_FREE_VERSION = 1234567890;

	/**
	 * Static, so it is shared by every instance in the process, and BaseActivityGroup also reads
	 * and sets it; it starts false in each new process and the first onCreate sets it to true.
	 */
	static boolean sProcessStarted = false;

	/**
	 * Holds whatever int a subclass passes to setCurrentState; this class reads it only in
	 * getCurrentState.
	 */
	private int mCurrentState;

	/**
	 * The indicator overlay currently added to the window, or null when none is shown; non-null
	 * makes further show calls do nothing and, together with mBlockCancelKey, lets onKeyDown
	 * swallow Back.
	 */
	private ViewGroup mFrame;

	/**
	 * Its requests are canceled through RequestManager when the indicator's cancel button is
	 * pressed; reset to null on hide or after canceling.
	 */
	ErrorListener mNetworkListenerForCancel = null;

	private boolean mIsTranslucent = false;

	/**
	 * Set only by showModalIndicator and cleared by hideIndicator.
	 */
	private boolean mBlockCancelKey = false;

	/**
	 * When true, the finish broadcast leaves this activity open.
	 */
	protected boolean mIgnoreFinish = false;

	/**
	 * One dialog under two names: subclasses and their helpers use either.
	 */
	public LoadingDialog progressDialog;

	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle in a fresh process means the system recreated this screen after killing
		// the process. The whole process is ended instead of trying to rebuild state.
		if (savedInstanceState != null && !sProcessStarted) {
			SmartLog.getInstance().i("Ovjet", "Kill Ovjet because restarted by system");
			System.exit(0);
		}
		sProcessStarted = true;

		getWindow().setBackgroundDrawable(null);

		// The action is package-specific, so one broadcast of it reaches every registered instance
		// between its onCreate and onDestroy, and each one finishes unless mIgnoreFinish is set.
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".finish");
		registerReceiver(mFinishReceiver, intentFilter);

		// Not cancelable, so Back does not dismiss it; onDestroy dismisses it.
		progressDialog = new LoadingDialog(this, null);
		progressDialog.setCancelable(false);
		loadingDialog = progressDialog;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mFinishReceiver);
		progressDialog.dismiss();
		super.onDestroy();
	}

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(getPackageName() + ".finish")) {
				if (!mIgnoreFinish) {
					finish();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only while a frame is shown and mBlockCancelKey is set, which only
			// showModalIndicator arranges; otherwise the case falls through to default and normal
			// handling runs.
			if (mFrame != null && mBlockCancelKey) {
				return true;
			}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the fade-out exit animation after every finish, including one triggered by the
		// finish broadcast.
		overridePendingTransition(0, R.anim.fade_out_ani);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this activity fades the new screen in; startActivityForResult below
		// does the same.
		overridePendingTransition(R.anim.fade_in_ani, R.anim.fade_fake_ani);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in_ani, R.anim.fade_fake_ani);
	}

	/**
	 * Shorthand for a touch-blocking spinner with no cancel button and no listener.
	 */
	protected void showIndicator() {
		showIndicator(true, false, null);
	}

	/**
	 * Does nothing while a frame is already shown, so the first call's options and listener stay
	 * in effect until hideIndicator. The listener is stored even when cancelable is false; then
	 * only hideIndicator clears it.
	 */
	protected void showIndicator(final boolean blockTouch, boolean cancelable, ErrorListener networkListerForCancel) {
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			// Inflated with the decor view as parent for layout params but not attached;
			// addContentView below adds it over the content at full size.
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, view, false);

			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);
			Button cancel = (Button) mFrame.findViewById(R.id.CancelBtn);
			if (cancelable) {
				cancel.setOnClickListener(mCancelBtnListener);
			} else {
				cancel.setVisibility(View.GONE);
			}

			if (blockTouch) {
				// A clickable full-screen frame consumes touches, so views underneath do not
				// receive them.
				mFrame.setClickable(true);
			}

			w.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);

			mNetworkListenerForCancel = networkListerForCancel;
		}
	}

	/**
	 * All four shorthands block touch and have no cancel button or listener; they differ only in
	 * the rotated layout and the comment text.
	 */
	protected void showCameraIconIndicator() {
		showCameraIconIndicator(true, false, null, false, null);
	}

	protected void showRotateCameraIconIndicator() {
		showCameraIconIndicator(true, false, null, true, null);
	}

	protected void showCameraIconIndicator(String comment) {
		showCameraIconIndicator(true, false, comment, false, null);
	}

	protected void showRotateCameraIconIndicator(String comment) {
		showCameraIconIndicator(true, false, comment, true, null);
	}

	/**
	 * Follows the same one-frame rule as showIndicator, using the camera-icon layout. isRotate
	 * picks which image view and comment view can appear: the other image is hidden, both comment
	 * views start hidden, and only the chosen one is shown, only for a non-empty comment. For
	 * example, isRotate false with an empty comment shows the plain icon and no text.
	 */
	protected void showCameraIconIndicator(final boolean blockTouch, boolean cancelable, String comment, boolean isRotate, ErrorListener networkListerForCancel) {
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_camera_icon_layout, view, false);

			if (blockTouch) {
				mFrame.setClickable(true);
			}

			final ImageView spinner = (ImageView) mFrame.findViewById(R.id.progress);
			final ImageView rotateSpinner = (ImageView) mFrame.findViewById(R.id.RotateProgress);
			Button cancel = (Button) mFrame.findViewById(R.id.CancelBtn);

			TextView commentText = (TextView) mFrame.findViewById(R.id.CommentText);
			commentText.setVisibility(View.GONE);
			RotateTextView rotatedCommentText = (RotateTextView) mFrame.findViewById(R.id.RotatedCommentText);
			rotatedCommentText.setVisibility(View.GONE);

			if (isRotate) {
				spinner.setVisibility(View.GONE);

				if (comment != null && comment.length() != 0) {
					rotatedCommentText.setText(comment);
					rotatedCommentText.setVisibility(View.VISIBLE);
				}
			} else {
				rotateSpinner.setVisibility(View.GONE);

				if (comment != null && comment.length() != 0) {
					commentText.setText(comment);
					commentText.setVisibility(View.VISIBLE);
				}
			}

			if (cancelable) {
				cancel.setOnClickListener(mCancelBtnListener);
			} else {
				cancel.setVisibility(View.GONE);
			}

			w.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// The frame animation starts in a Runnable posted to run 10 ms later, after
			// addContentView; the cast requires the view's drawable to be an AnimationDrawable.
			if (isRotate) {
				rotateSpinner.postDelayed(new Runnable() {
					public void run() {
						((AnimationDrawable) rotateSpinner.getDrawable()).start();
					}
				}, 10);
			} else {
				spinner.postDelayed(new Runnable() {
					public void run() {
						((AnimationDrawable) spinner.getDrawable()).start();
					}
				}, 10);
			}

			mNetworkListenerForCancel = networkListerForCancel;
		}
	}

	/**
	 * Acts only when no indicator is shown: it shows the blocking spinner, then sets
	 * mBlockCancelKey so Back is swallowed until hideIndicator. If another indicator is already
	 * up, Back stays enabled.
	 */
	protected void showModalIndicator() {
		if (mFrame == null) {
			showIndicator(true, false, null);
			mBlockCancelKey = true;
		}
	}

	/**
	 * Removes the frame from the parent addContentView gave it, then resets the listener, the
	 * frame and the Back block, so a later show call can add a new frame. With nothing shown it
	 * does nothing.
	 */
	protected void hideIndicator() {
		if (mFrame != null) {
			Window w = getWindow();
			ViewGroup decorView = (ViewGroup) w.getDecorView();
			((ViewGroup) mFrame.getParent()).removeView(mFrame);

			mNetworkListenerForCancel = null;
			mFrame = null;

			mBlockCancelKey = false;
		}
	}

	protected void setProgressVisible(boolean visible) {
		// Toggles the window's indeterminate progress indicator, which only appears if the
		// subclass requested that window feature.
		setProgressBarIndeterminateVisibility(visible);
	}

	protected void showImageError() {
		ToastManager.show(getApplicationContext(), R.string.image_load_error, Toast.LENGTH_LONG);
	}

	protected void showInvalidPictureError() {
		ToastManager.show(getApplicationContext(), R.string.invalid_picture, Toast.LENGTH_LONG);
	}

	protected boolean isShowIndicator() {
		return mFrame != null;
	}

	/**
	 * Hook run by the cancel button before the indicator is hidden; empty here for subclasses to
	 * override.
	 */
	protected void onClickCancel() {

	}

	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancels the stored listener's pending requests first, then runs the subclass hook,
			// then hides the indicator.
			if (mNetworkListenerForCancel != null) {
				RequestManager.getInstance().cancelRequests(mNetworkListenerForCancel);
				mNetworkListenerForCancel = null;
			}

			onClickCancel();
			hideIndicator();
		}
	};

	protected void setCurrentState(int state) {
		mCurrentState = state;
	}

	protected int getCurrentState() {
		return mCurrentState;
	}

	protected void setTranslucent_2(boolean set) {
		mIsTranslucent = set;
	}

	/**
	 * Uses the platform's managed dialogs, so onCreateDialog builds the dialog for this id the
	 * first time it is shown.
	 */
	protected void showOvjetDialog(int id) {
		super.showDialog(id);
	}

	/**
	 * removeDialog discards the managed dialog, so the next show builds it again.
	 */
	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores search key requests.
		return false;
	}

	/**
	 * Hook called after the notice dialog's OK button; it returns true here, and that caller does
	 * not use the result.
	 */
	protected boolean showGPSPopup() {
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_FREE_VERSION is built here; any other id returns null.
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_FREE_VERSION:
			// The dialog is not cancelable. OK removes it and calls showGPSPopup; the negative
			// button opens the store page for the app and finishes this activity.
			dialog = new AlertDialog.Builder(this).setTitle("Notice").setMessage(R.string.free_version_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_FREE_VERSION);
					showGPSPopup();
				}
			}).setNegativeButton(R.string.android_market_open_page, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.obrara.mhm"));
					startActivity(intent);
					finish();
				}
			}).setCancelable(false).create();

			break;
		}

		return dialog;
	}

	/**
	 * Returns true whatever goBilling is.
	 */
	protected boolean checkFreeVersion(boolean goBilling) {
		return true;
	}

	protected void showPlayIabPage() {
		// This popup opens only while the stored flag allows it, while the other two billing
		// popups open unconditionally; SINGLE_TOP reuses the popup if it is already on top.
		if (isPlayBillingServiceUseable()) {
			Intent intent = new Intent(this, PlayBillingPopupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	protected void showTstoreIabPage() {
		Intent intent = new Intent(this, TstoreBillingPopupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void showOllehIabPage() {
		Intent intent = new Intent(this, OllehBillingPopupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected boolean isPlayBillingServiceUseable() {
		// Reads the flag that iabServiceUseable writes to the private "MHM" preferences file; it
		// is true until false is stored.
		SharedPreferences prefs = getSharedPreferences("MHM", 0);
		return prefs.getBoolean("iab_service_useable", true);
	}

	protected void iabServiceUseable(boolean isUseable) {
		SharedPreferences prefs = getSharedPreferences("MHM", 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("iab_service_useable", isUseable);
		// commit writes the change to disk before returning.
		edit.commit();
	}

	protected String getMagicHourVersionSub() {
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.substring(0, 5);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	protected String getMagicHourVersion() {
		String version = null;
		try {
			// Null if the package lookup fails.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	protected int getMagicHourVersionCode() {
		int version = 0;
		try {
			// 0 if the package lookup fails.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Shares the file at the given path through a KakaoLink intent built with the stored client
	 * token and this app's version. A missing file, an unavailable link or an exception while
	 * building each ends in a toast instead.
	 */
	protected void sendKakaotalk(String sharFileName) {
		String clientToken = MHPreferenceManager.getInstance().getKakaoClientToken();

		File file = new File(sharFileName);
		if (file.exists()) {
			try {
				final KakaoLink link = new KakaoLink.BuilderV2_1(this).setAppId("com.obrara.mhm.free").setAppName("매직아워").setAppVersion(getMagicHourVersion()).setEncoding("UTF-8")
						.setClientToken(clientToken).setObjectData(sharFileName, "image/*").build();

				if (link.isAvailable() == true) {
					startActivity(link.getIntent());
				} else {
					ToastManager.show(getApplicationContext(), "카카오톡이 설치되어있지 않음", Toast.LENGTH_LONG);
				}

			} catch (Exception e) {
				ToastManager.show(getApplicationContext(), "필수 구성요소 부족", Toast.LENGTH_LONG);
			}
		} else {
			ToastManager.show(getApplicationContext(), "다시 시도해주세요.", Toast.LENGTH_LONG);
		}
	}

	protected boolean checkFromKakao() {
		return MHPreferenceManager.getInstance().isUseKakaoCp();
	}

	protected void goHome() {
		Intent intent = new Intent(getApplicationContext(), MainEntryActivity.class);
		// CLEAR_TOP with SINGLE_TOP removes every activity above an existing MainEntryActivity and
		// delivers the intent to it rather than creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Launches the KakaoLink intent; if the link is unavailable or building it throws, it shows a
	 * toast and falls back to goHome.
	 */
	protected void comeBackKakaoTalk() {
		try {
			String clientToken = MHPreferenceManager.getInstance().getKakaoClientToken();
			final KakaoLink link = new KakaoLink.Builder(getApplicationContext()).setClientToken(clientToken).build();

			if (link.isAvailable() == true) {
				startActivity(link.getIntent());
			} else {
				ToastManager.show(getApplicationContext(), "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_LONG);
				goHome();
			}
		} catch (Exception e) {
			ToastManager.show(getApplicationContext(), "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_LONG);
			goHome();
		}
	}
}
