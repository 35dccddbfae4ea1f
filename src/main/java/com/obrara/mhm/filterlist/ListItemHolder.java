/*
 * Caches the views of one FilterListAdapter row, looked up once when the row is inflated and kept
 * in its tag so recycled rows skip findViewById.
 */
package com.obrara.mhm.filterlist;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.mhm.view.ImageFilteringView;

public class ListItemHolder {
    ViewGroup root;
    ImageFilteringView filteringView;
    TextView titleText;
    TextView descriptionText;
    TextView producerText;
    ImageView producerIcon;
    ImageView marketMark;
    TextView serverIdText;
	final FilterListAdapter adapter;
	public ListItemHolder(final FilterListAdapter adapter) {
		this.adapter = adapter;
	}
}
