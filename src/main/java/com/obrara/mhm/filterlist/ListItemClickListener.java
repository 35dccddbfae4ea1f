/*
 * Forwards a click on a list row's root view to the list adapter's listener, doing nothing while
 * none is set.
 */
package com.obrara.mhm.filterlist;

import android.view.View;

class ListItemClickListener implements View.OnClickListener {

	final FilterListAdapter adapter;
	ListItemClickListener(final FilterListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onFilterClick(v);
		}
	}

}
