/*
 * Builds the preview intent from the current tab's tag and the tapped view's tag, so the preview
 * screen gets both the list name and the position in it.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the preview screen at the tapped filter of the current tab.
 */
class FilterThumbnailItemClickListener implements FilterItemClickListener2 {
	final FilterThumbnailActivity activity;

	FilterThumbnailItemClickListener(FilterThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFilterClick(View v) {
		Intent intent = new Intent(activity, FilterPreviewActivity.class);
		intent.putExtra("SELECTED_FILTER", activity.getTabHost().getCurrentTabTag());
		// The tag must be an Integer, or the cast throws ClassCastException.
		intent.putExtra("SELECTED_FILTERED_IDX", (Integer) v.getTag());
		activity.startActivity(intent);
	}
}
