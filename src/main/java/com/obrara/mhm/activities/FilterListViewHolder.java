/*
 * Caches the child views of one filter list row so FilterListAdapter2 can rebind a recycled row
 * without looking them up again; the adapter stores it as the tag of the row and of its download
 * button.
 */
package com.obrara.mhm.activities;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.mhm.view.ImageDownloadView;

public class FilterListViewHolder {
    ViewGroup mainBackground;
    TextView nameText;
    TextView descriptionText;
    TextView serverIdText;
    TextView producerText;
    ImageView spinner;
    TextView downloadCountText;
    Button installedButton;
    Button downloadButton;
    ImageDownloadView thumbImage;
    LinearLayout moreLayout;
    /**
     * Position last bound by getView; it equals the filter count for the footer row, which is how
     * a "more" click is told apart from an item click.
     */
    int position;

    final FilterListAdapter2 adapter;

    public FilterListViewHolder(FilterListAdapter2 adapter) {
        this.adapter = adapter;
    }

}
