/*
 * Map-screen base with the same single spinner overlay as the other bases but no network cancel
 * listener. showIndicator adds the frame only when none is shown, hideIndicator removes it, and
 * the cancel button runs onClickCancel before hiding.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.maps.MapActivity;
import com.obrara.mhm.R;
import com.obrara.mhm.animation.ViewAnimationUtil;

public class BaseMapActivity extends MapActivity {
	private ViewGroup mFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);

		// Volume keys adjust the music stream on map screens.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity asks each subclass whether route information is shown; these screens report
		// none.
		return false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Ignores the call while a frame is present; blockTouch makes the full-screen frame clickable
	 * so it consumes touches, and cancelable decides whether the cancel button is wired or hidden.
	 */
	protected void showIndicator(final boolean blockTouch, boolean cancelable) {
		if (mFrame == null) {
			Window w = getWindow();
			ViewGroup view = (ViewGroup) w.getDecorView();
			mFrame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.indicator_spinner_layout, view, false);

			ProgressBar spinner = (ProgressBar) mFrame.findViewById(R.id.progress);
			Button cancel = (Button) mFrame.findViewById(R.id.CancelBtn);
			if (cancelable) {
				cancel.setOnClickListener(mCancelBtnListener);
			} else {
				cancel.setVisibility(View.GONE);
			}

			if (blockTouch) {
				mFrame.setClickable(true);
			}

			w.addContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ViewAnimationUtil.waveScaleAnimation(this, spinner, null);
		}
	}

	/**
	 * With no frame shown it does nothing; clearing mFrame lets the next showIndicator add a new
	 * one.
	 */
	protected void hideIndicator() {
		if (mFrame != null) {
			Window w = getWindow();
			ViewGroup decorView = (ViewGroup) w.getDecorView();
			((ViewGroup) mFrame.getParent()).removeView(mFrame);
			mFrame = null;
		}
	}

	protected void onClickCancel() {

	}

	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The subclass hook runs first, then the overlay is removed.
			onClickCancel();
			hideIndicator();
		}
	};

	protected void showOvjetDialog(int id) {
		super.showDialog(id);
	}

	protected void hideOvjetDialog(int id) {
		super.removeDialog(id);
	}

	/**
	 * Returning false ignores search key requests.
	 */
	public boolean onSearchRequested() {
		return false;
	}

}
