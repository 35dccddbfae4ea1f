/*
 * Handles a tap on the bookmark button of a row that is not bookmarked and asks the item listener
 * to bookmark it (enable true).
 */
package com.obrara.mhm.activities;

import android.view.View;

class UnbookmarkClickListener implements View.OnClickListener {
    final FilterListAdapter adapter;

    UnbookmarkClickListener(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FilterItemViewHolder holder = (FilterItemViewHolder) v.getTag();
        if (this.adapter.itemListener != null) {
            this.adapter.itemListener.onBookmarkClick(holder, this.adapter.filterType, true);
        }
    }
}
