/*
 * Handles the detail screen's spinner header. The back button closes the screen, the title opens
 * the filter-type popup under the header, and the function button does nothing.
 */
package com.obrara.mhm.activities;

import android.view.View;
import android.view.ViewGroup;

import com.obrara.mhm.view.SpinnerHeaderListener;

class FilterDetailViewListener implements SpinnerHeaderListener {
    final FilterManagerDetailViewActivity activity;

    FilterDetailViewListener(FilterManagerDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviousButtonClick(View v) {
        this.activity.finish();
    }

    @Override
    public void onTitleTextClick(View v) {
        ViewGroup scrollViewLayout = (ViewGroup) this.activity.headerView.getChildAt(0);
        View buttonLayout = scrollViewLayout.getChildAt(2);

        // The popup is centred on the header's third button layout. For example, a 200 px layout
        // and a 120 px popup give 100 − 60 = 40 px from the left, and the negative y offset raises
        // it by the layout's top.
        int x = buttonLayout.getRight() - buttonLayout.getLeft();
        int xOffset = x / 2 - this.activity.popupWindow.getWidth() / 2;
        this.activity.popupWindow.showAsDropDown(this.activity.headerView, xOffset, -buttonLayout.getTop());
    }

    @Override
    public void onFunctionButtonClick(View v) {
    }
}
