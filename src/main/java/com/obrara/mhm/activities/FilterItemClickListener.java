/*
 * Passes a row tap to the adapter's item listener, except in delete mode or when no listener is
 * set.
 */
package com.obrara.mhm.activities;

import android.view.View;

class FilterItemClickListener implements View.OnClickListener {
    final FilterListAdapter adapter;

    FilterItemClickListener(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.itemListener != null && !this.adapter.deleteMode) {
            // The holder comes from the row background's tag, set while binding.
            FilterItemViewHolder holder = (FilterItemViewHolder) v.getTag();
            this.adapter.itemListener.onItemClick(v, holder);
        }
    }
}
