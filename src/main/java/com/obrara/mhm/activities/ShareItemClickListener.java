/*
 * Row click handler that reads the position from the ShareViewHolder tagged on the clicked view.
 * It reports that item's name resource id and connection state to the adapter's listener; with no
 * listener set, clicks do nothing.
 */
package com.obrara.mhm.activities;

import android.view.View;

class ShareItemClickListener implements View.OnClickListener {
	
	final ShareListAdapter adapter;
	
	ShareItemClickListener(ShareListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if(adapter.listener != null){
			ShareViewHolder holder = (ShareViewHolder)v.getTag();
			int position = holder.position;
			boolean connected = adapter.items.get(position).connected;
			int resId = adapter.items.get(position).nameRes;
						
			adapter.listener.onItemClick(resId, connected);
		}
	}
}
