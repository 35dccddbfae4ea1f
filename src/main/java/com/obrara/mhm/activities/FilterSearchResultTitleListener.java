/*
 * Handles the search result header: the previous button finishes the activity, while clicks on the
 * function button and the title text do nothing.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class FilterSearchResultTitleListener implements SpinnerHeaderListener {

    final FilterSearchResultActivity activity;

    FilterSearchResultTitleListener(FilterSearchResultActivity activity) {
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
    }

}
