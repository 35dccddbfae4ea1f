/*
 * Caches a filter row's views for FilterListAdapter, together with the row position last bound to
 * it.
 */
package com.obrara.mhm.activities;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.view.ImageDownloadView;

/**
 * The holder is stored in the tags of the row and its buttons, so click listeners can reach it.
 */
public class FilterItemViewHolder {
    ViewGroup mainBg;
    ViewGroup infoLayout;
    TextView nameText;
    TextView descText;
    TextView producerText;
    ImageView producerIcon;
    ImageView dragIcon;
    ImageView marketMark;
    TextView serverIdText;

    ImageDownloadView listIcon;

    RelativeLayout bookmarkButton;
    RelativeLayout deleteButton;

    /**
     * Updated on each bind, so it shows the row currently using these views.
     */
    int position;
    final FilterListAdapter adapter;

    public FilterItemViewHolder(FilterListAdapter adapter) {
        this.adapter = adapter;
    }
}
