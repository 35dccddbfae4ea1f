/*
 * Receives events from the filter list's click listeners: row clicks by position, a chosen filter
 * followed by a commit that carries the list type, and footer "more" requests.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.filter.FilterData;

public interface FilterListCallback {
    void onItemClick(View view, int position);

    void onFilterSelected(FilterData filterData);

    void onSelectionCommitted(String listType);

    void onMoreClicked(String listType);

}
