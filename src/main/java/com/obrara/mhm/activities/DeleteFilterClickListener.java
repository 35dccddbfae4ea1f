/*
 * Forwards a tap on a row's delete button to the adapter's item listener, passing the holder kept
 * in the button's tag and the adapter's filter type.
 */
package com.obrara.mhm.activities;

import android.view.View;

class DeleteFilterClickListener implements View.OnClickListener {
    final FilterListAdapter adapter;

    DeleteFilterClickListener(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FilterItemViewHolder holder = (FilterItemViewHolder) v.getTag();
        this.adapter.itemListener.onDeleteClick(holder, this.adapter.filterType);
    }
}
