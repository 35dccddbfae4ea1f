/*
 * Maps the tab tags "bookmark", "preset", "myFilter" and "download" to the matching update method,
 * passing the activity's current listType so the list or grid mode is kept across tab switches;
 * any other tag changes nothing.
 */
package com.obrara.mhm.activities;

import android.widget.TabHost;

/**
 * Shows the chosen tab's list in the current list or grid mode.
 */
class FilterThumbnailTabListener implements TabHost.OnTabChangeListener {
	final FilterThumbnailActivity activity;

	FilterThumbnailTabListener(FilterThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("bookmark")) {
			activity.updateBookmarkList(activity.listType);
		} else if (tabId.equals("preset")) {
			activity.updatePresetList(activity.listType);
		} else if (tabId.equals("myFilter")) {
			activity.updateMyFilterList(activity.listType);
		} else if (tabId.equals("download")) {
			activity.updateDownloadList(activity.listType);
		}
	}
}
