/*
 * Receives row, delete and bookmark events from FilterListAdapter's rows. For onBookmarkClick,
 * enable is the requested new state.
 */
package com.obrara.mhm.activities;

import android.view.View;

public interface FilterItemListener {

	public void onItemClick(View view, FilterItemViewHolder holder);

	public void onDeleteClick(FilterItemViewHolder holder, String filterType);

	public void onBookmarkClick(FilterItemViewHolder holder, String filterType, boolean enable);
}
