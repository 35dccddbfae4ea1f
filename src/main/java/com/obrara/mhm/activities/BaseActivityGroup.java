/*
 * Base for activity groups. It runs the same restart check as BaseActivity through the shared
 * static flag and manages a single spinner overlay that showIndicator adds once and hideIndicator
 * removes. When the cancel button is shown, it cancels the stored listener's network requests,
 * runs the onClickCancel hook and hides the overlay. Before starting a child activity it reports
 * user activity to the PowerManager, and the volume keys control the music stream.
 */
package com.obrara.mhm.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obrara.mhm.R;
import com.obrara.mhm.animation.ViewAnimationUtil;
import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.RequestManager;

public class BaseActivityGroup extends ActivityGroup {
	private static final String TAG = BaseActivityGroup.class.getSimpleName();

	private int mCurrentState;

	private ViewGroup mFrame;

	/**
	 * Set only for cancelable indicators, and cleared on hide or after canceling.
	 */
	private ErrorListener mNetworkListenerForCancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A system-restored instance in a fresh process ends the whole process rather than
		// rebuilding its state.
		if (savedInstanceState != null && !BaseActivity.sProcessStarted) {
			SmartLog.getInstance().i("Ovjet", "Kill Ovjet because restarted by system");
			System.exit(0);
		}
		// Sets the same flag BaseActivity checks, so either kind of screen marks the process as
		// started.
		BaseActivity.sProcessStarted = true;

		getWindow().setBackgroundDrawable(null);

		// Volume keys adjust the music stream while this group is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

		super.onPrepareDialog(id, dialog);
	}

	protected void showIndicator() {
		showIndicator(true, false, null);
	}

	/**
	 * The listener argument is stored here, so the cancel button cancels its network requests in
	 * this class.
	 */
	protected void showIndicator(final boolean blockTouch, boolean cancelable, ErrorListener networkListerForCancel) {
		// A second call while the frame is shown does nothing, so its options are ignored.
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, view, false);

			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);
			Button cancel = (Button) mFrame.findViewById(R.id.CancelBtn);
			if (cancelable) {
				mNetworkListenerForCancel = networkListerForCancel;
				cancel.setOnClickListener(mCancelBtnListener);
			} else {
				cancel.setVisibility(View.GONE);
			}

			if (blockTouch) {
				// The clickable full-screen frame consumes touches meant for views underneath.
				mFrame.setClickable(true);
			}

			w.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}

	/**
	 * Removes the frame from its parent and clears the listener, so a new show call can add a
	 * fresh frame; with nothing shown it does nothing.
	 */
	protected void hideIndicator() {
		if (mFrame != null) {
			Window w = getWindow();
			ViewGroup decorView = (ViewGroup) w.getDecorView();
			((ViewGroup) mFrame.getParent()).removeView(mFrame);

			mNetworkListenerForCancel = null;
			mFrame = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onClickCancel() {

	}

	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Requests are canceled before the hook runs and the overlay is hidden.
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

	protected void showOvjetDialog(int id) {
		super.showDialog(id);
	}

	@Override
	public void startActivity(Intent intent) {
		// Reports a user interaction at the current uptime, which resets the screen-off timer,
		// before each child start; startActivityForResult does the same.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		pm.userActivity(SystemClock.uptimeMillis(), false);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		pm.userActivity(SystemClock.uptimeMillis(), false);
		super.startActivityForResult(intent, requestCode);
	}

	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores search key requests.
		return false;
	}

}
