/*
 * Reports a download button press on a filter row to the adapter's callback.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.filter.FilterData;

class FilterListDownloadClickListener implements View.OnClickListener {
    final FilterListAdapter2 adapter;

    FilterListDownloadClickListener(FilterListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the row's current position. The callback gets the filter first and then
        // the commit with the list type, and nothing happens when no listener is set.
        FilterListViewHolder holder = (FilterListViewHolder) view.getTag();
        final FilterData filterData = this.adapter.filters.get(holder.position);
        if (null != this.adapter.listener) {
            this.adapter.listener.onFilterSelected(filterData);
            this.adapter.listener.onSelectionCommitted(this.adapter.listType);
        }
    }
}
