/*
 * Serves as the one click listener for the help overlay and two buttons of
 * FilterThumbnailActivity, and tells them apart by view identity. Taps on the overlay step from
 * the bookmark balloon to the preset balloon to the my-filter balloon, then hide the overlay and
 * clear isHelpShown.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.view.View;

import com.obrara.mhm.Global;

/**
 * Help overlay taps step through the three balloons, then close it; the bottom buttons open the
 * editor (new filter) and the market.
 */
class FilterThumbnailClickListener implements View.OnClickListener {
	final FilterThumbnailActivity activity;

	FilterThumbnailClickListener(FilterThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v == activity.helpView) {
			if (activity.bookmarkHelpBalloon.getVisibility() == View.VISIBLE) {
				activity.bookmarkHelpBalloon.setVisibility(View.GONE);
				activity.presetHelpBalloon.setVisibility(View.VISIBLE);
			} else if (activity.presetHelpBalloon.getVisibility() == View.VISIBLE) {
				activity.presetHelpBalloon.setVisibility(View.GONE);
				activity.myFilterHelpBalloon.setVisibility(View.VISIBLE);
			} else {
				activity.myFilterHelpBalloon.setVisibility(View.GONE);
				activity.helpView.setVisibility(View.GONE);
				activity.isHelpShown = false;
			}
		} else if (v == activity.makeFilterButton) {
			Intent intent = new Intent(activity, FilterEditorActivity.class);
			// This extra tells the editor to start a new filter rather than edit one.
			intent.putExtra("PURPOSE", Global.USE_FOR_CREATE);
			activity.startActivity(intent);
		} else if (v == activity.filterMarketButton) {
			activity.startActivity(new Intent(activity, FilterMarketActivity.class));
		}
	}
}
