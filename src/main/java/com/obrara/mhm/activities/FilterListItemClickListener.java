/*
 * Routes a click on a list row to the adapter's callback and separates footer clicks from filter
 * rows.
 */
package com.obrara.mhm.activities;

import android.view.View;

class FilterListItemClickListener implements View.OnClickListener {

    final FilterListAdapter2 adapter;

    FilterListItemClickListener(FilterListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        FilterListViewHolder holder = (FilterListViewHolder) view.getTag();
        if (holder.position == this.adapter.filters.size()) {
            // The footer asks for more only when no load is running, so taps during loading are
            // ignored. Other rows pass the clicked view and its position.
            if (false == this.adapter.loading) {
                this.adapter.listener.onMoreClicked(this.adapter.listType);
            }
        }
        else {
            this.adapter.listener.onItemClick(view, holder.position);
        }
    }
}
