/*
 * Handles header events on the filter detail screen: the previous button finishes the activity,
 * the function button does nothing, and tapping the title opens the popup window below the header.
 */
package com.obrara.mhm.activities;

import android.view.View;
import android.view.ViewGroup;

import com.obrara.mhm.view.SpinnerHeaderListener;

class DetailTitleListener implements SpinnerHeaderListener {

    final FilterMarketDetailViewActivity activity;

    DetailTitleListener(FilterMarketDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFunctionButtonClick(View view) {

    }

    @Override
    public void onPreviousButtonClick(View view) {
        this.activity.finish();
    }

    @Override
    public void onTitleTextClick(View view) {

        ViewGroup h = (ViewGroup) this.activity.headerView.getChildAt(0);
        View t = h.getChildAt(2);

        // Centers the popup on the width of the header row's third child; for a 200 px child and a
        // 120 px popup, x = 100 - 60 = 40. y moves the popup up by that child's top offset within
        // its parent.
        int x = (t.getRight() - t.getLeft()) / 2 - this.activity.popupWindow.getWidth() / 2;
        int y = -t.getTop();

        this.activity.popupWindow.showAsDropDown(this.activity.headerView, x, y);

    }

}
