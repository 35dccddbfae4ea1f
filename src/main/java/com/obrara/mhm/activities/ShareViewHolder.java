/*
 * Cached child views of one share row plus the last bound position, filled in by
 * ShareListAdapter.getView.
 */
package com.obrara.mhm.activities;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareViewHolder {
	
	final ShareListAdapter adapter;
	
	TextView nameView;
	ViewGroup container;
	TextView statusView;
	ImageView icon;
	int position;
	
	public ShareViewHolder(ShareListAdapter adapter) {
		this.adapter = adapter;
	}
}
