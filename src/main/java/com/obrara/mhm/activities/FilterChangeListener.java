/*
 * Reorders bookmarked filters after a drag-and-drop in the manager list, moving the bookmark at
 * the source index to the target index and then redrawing the list.
 */
package com.obrara.mhm.activities;

import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.DropListener;

class FilterChangeListener implements DropListener {
    final FilterManagerActivity activity;

    FilterChangeListener(FilterManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrop(int from, int to) {
        // The item is fetched before the move because the move shifts the positions.
        FilterData data = FilterManager.getInstance(this.activity).getBookmarks().get(from);
        FilterManager.getInstance(this.activity).moveBookmark(data, from, to);
        // invalidateViews redraws the visible rows so they show the new order.
        this.activity.bookmarkList.invalidateViews();
    }
}
