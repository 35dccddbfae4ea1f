/*
 * Shows one filter per row of an AdapterView. getView inflates the row layout once, caches its
 * views in a ListItemHolder stored in the row tag, and on each call binds the filter's title,
 * description and signature text, fonts, thumbnail and market badge. The row's root view is tagged
 * with its position and given a ListItemClickListener, which passes clicks to the listener set
 * through setListener.
 */
package com.obrara.mhm.filterlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.mhm.Global;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.activities.FilterItemClickListener2;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.view.ImageFilteringView;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {

    private List<FilterData> filters;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Package-private so ListItemClickListener can read it; clicks do nothing while it is null.
     */
    FilterItemClickListener2 listener;

    public FilterListAdapter(Activity activity, List<FilterData> filters) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filters = filters;
    }

    public void setListener(FilterItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Zero rows while the activity is finishing or no list was given, so no row is built then.
        return filters == null || activity.isFinishing() ? 0 : filters.size();
    }

    @Override
    public Object getItem(final int position) {
        return filters == null ? null : filters.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        ListItemHolder holder;
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.filter_thumbnail_list_item_layout, parent, false);
            holder = new ListItemHolder(this);
            holder.root = (ViewGroup) v.findViewById(R.id.MainBg);
            holder.filteringView = (ImageFilteringView) v.findViewById(R.id.ListIcon);
            holder.titleText = (TextView) v.findViewById(R.id.FilterName);
            holder.descriptionText = (TextView) v.findViewById(R.id.FilterDec);
            holder.producerText = (TextView) v.findViewById(R.id.Producer);
            holder.producerIcon = (ImageView) v.findViewById(R.id.ProducerIcon);
            holder.marketMark = (ImageView) v.findViewById(R.id.MarketFilterMark);
            holder.serverIdText = (TextView) v.findViewById(R.id.FilterServerId);
            v.setTag(holder);
        } else {
            holder = (ListItemHolder) v.getTag();
        }
        
        FilterData filter = filters.get(position);
        if (filter != null) {
        	// Clears the bitmap the recycled row showed for its previous filter.
        	holder.filteringView.setImageBitmap(null);
            holder.titleText.setText(filter.mTitle);
            holder.titleText.setTypeface(LocationTracker.getInstance(activity).getTypeface("HELVETICA_BOLD"));
	        holder.filteringView.setTag(filter);
	        holder.filteringView.setFilter(filter, Global.THUMBNAIL_TYPE);
            // Ids below 1000, zero included, hide the mark with INVISIBLE, which keeps its space,
            // and the id text with GONE, which frees it; an id of 1500 shows the mark and the text
            // "1500". Both branches set visibility, so a recycled row never keeps the last row's
            // state.
            if (filter.mServerId == 0 || filter.mServerId < 1000) {
            	holder.marketMark.setVisibility(View.INVISIBLE);
            	holder.serverIdText.setVisibility(View.GONE);
            } else {
            	holder.marketMark.setVisibility(View.VISIBLE);
            	holder.serverIdText.setText(String.valueOf(filter.mServerId));
            	holder.serverIdText.setVisibility(View.VISIBLE);
            }
            holder.descriptionText.setText(filter.mDescription);
            holder.producerText.setText(filter.mSignature);
            holder.descriptionText.setTypeface(LocationTracker.getInstance(activity).getTypeface("HELVETICA"));
            holder.producerText.setTypeface(LocationTracker.getInstance(activity).getTypeface("HELVETICA"));
        }
        if (position % 2 == 0)
            holder.root.setBackgroundResource(R.drawable.list_bg_white_press);
        else
            holder.root.setBackgroundResource(R.drawable.list_bg_gray_press);
        // The click listener receives this root view, so the position travels in its tag to
        // onFilterClick.
        holder.root.setTag(position);
        // A new listener object is made on every bind; it only holds the adapter, so any one of
        // them behaves the same.
        holder.root.setOnClickListener(new ListItemClickListener(this));
        return v;
    }
}
