/*
 * Header listener for the web authorization screen: the previous button finishes the activity,
 * while function-button and title clicks do nothing.
 */
package com.obrara.mhm.oauth;

import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class WebHeaderClickListener implements SpinnerHeaderListener {

	final OAuthAuthorizeWebActivity activity;

	WebHeaderClickListener(OAuthAuthorizeWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFunctionButtonClick(View v) {

	}

	@Override
	public void onPreviousButtonClick(View v) {
		activity.finish();
	}

	@Override
	public void onTitleTextClick(View v) {

	}

}
