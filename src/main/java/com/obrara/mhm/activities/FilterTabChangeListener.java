/*
 * Switches the filter market between its featured, popular and new tabs and records the current
 * tab before showing it.
 */
package com.obrara.mhm.activities;

import android.widget.TabHost;

class FilterTabChangeListener implements TabHost.OnTabChangeListener {
    final FilterMarketActivity activity;

    FilterTabChangeListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The search keyboard is closed on every tab change, whatever tab is picked.
        if (this.activity.searchInputText != null) {
            this.activity.searchInputText.hideKeyboard();
        }
        // Any other tab id leaves currentTab and the content unchanged.
        if (tabId.equals("featured")) {
            this.activity.currentTab = "featured";
            this.activity.showFeaturedTab();
        } else if (tabId.equals("popular")) {
            this.activity.currentTab = "popular";
            this.activity.showPopularTab();
        } else if (tabId.equals("new")) {
            this.activity.currentTab = "new";
            this.activity.showNewTab();
        }
    }
}
