/*
 * Forwards a click on a grid cell's preview layout to the grid adapter's listener, ignoring it
 * while none is set.
 */
package com.obrara.mhm.filterlist;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {

	final FilterGridAdapter adapter;
	GridItemClickListener(final FilterGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onFilterClick(v);
		}
	}

}
