/*
 * Title bar callbacks for the settings screen: the function button opens the about screen, the
 * previous button finishes settings, and taps on the title text are ignored.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class SettingTitleBarListener implements SpinnerHeaderListener {

	final SettingActivity activity;
	
	SettingTitleBarListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFunctionButtonClick(View v) {
		Intent intent = new Intent(activity, AboutActivity.class);
	    activity.startActivity(intent);
	}

	@Override
	public void onPreviousButtonClick(View v) {
		activity.finish();
	}

	@Override
	public void onTitleTextClick(View v) {
	}
}
