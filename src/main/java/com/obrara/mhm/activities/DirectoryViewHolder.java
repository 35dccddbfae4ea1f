package com.obrara.mhm.activities;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a folder row's name and expand views for DirectoryListAdapter's view recycling.
 */
class DirectoryViewHolder {

	TextView nameView;
	ImageView expandIcon;
	final DirectoryListAdapter adapter;

	DirectoryViewHolder(DirectoryListAdapter adapter) {
		this.adapter = adapter;
	}
}
