/*
 * Handles a tap on the bookmark button of an already bookmarked row and asks the item listener to
 * turn the bookmark off (enable false).
 */
package com.obrara.mhm.activities;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {
    final FilterListAdapter adapter;

    BookmarkClickListener(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The adapter stores the row's holder in the button's tag while binding.
        FilterItemViewHolder holder = (FilterItemViewHolder) v.getTag();
        if (this.adapter.itemListener != null) {
            this.adapter.itemListener.onBookmarkClick(holder, this.adapter.filterType, false);
        }
    }
}
