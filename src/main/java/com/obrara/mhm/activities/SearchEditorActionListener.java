/*
 * Starts a market search when the keyboard's search action fires in the search field.
 */
package com.obrara.mhm.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final FilterMarketActivity activity;

    SearchEditorActionListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.activity.onSearch(this.activity.searchInputText.getText().toString());
        }
        // Returning false reports the action as unhandled, so the default handling still runs
        // after the search.
        return false;
    }
}
