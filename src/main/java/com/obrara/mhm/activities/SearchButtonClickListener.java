/*
 * Starts a market search with the search field's text when the search button is tapped.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.R;

class SearchButtonClickListener implements View.OnClickListener {
    final FilterMarketActivity activity;

    SearchButtonClickListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the search button's id is handled, and taps on other views do nothing.
        switch (v.getId()) {
            case R.id.SearchButton:
                this.activity.onSearch(this.activity.searchInputText.getText().toString());
                break;
        }
    }
}
