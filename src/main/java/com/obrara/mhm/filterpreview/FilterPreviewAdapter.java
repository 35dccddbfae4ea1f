/*
 * Supplies preview items that show filters applied over FilterManager's tilt-shift image.
 * setFilters copies the given items into the adapter's own list and notifies observers to redraw.
 * When selectedIndex is not -1 the adapter shrinks to one entry: getCount returns 1, and
 * getFilter, getItemId and getView use the selected filter whatever position is asked. Otherwise
 * position indexes the list directly. Item ids are the filters' server ids.
 */
package com.obrara.mhm.filterpreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.ImageRatioLayout;

import java.util.ArrayList;
import java.util.List;

public class FilterPreviewAdapter extends BaseAdapter {

    private List<FilterData> filters = new ArrayList<FilterData>();
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    private Context context;

    public FilterPreviewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public FilterData getFilter(final int position) {
        // With selectedIndex 2, any position returns filters.get(2).
        return filters == null ? null : selectedIndex != -1 ? filters.get(selectedIndex) : filters.get(position);
    }

    public void setFilters(final List<FilterData> items) {
        // The list is cleared and refilled in place, so the adapter keeps its own copy and later
        // adds or removals on items do not reach it.
        filters.clear();
        filters.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters == null ? 0 : selectedIndex != -1 ? 1 : filters.size();
    }

    @Override
    public Object getItem(final int position) {
        return getFilter(position);
    }

    @Override
    public long getItemId(final int position) {
        return filters == null ? -1 : selectedIndex != -1 ? filters.get(selectedIndex).mServerId : filters.get(position).mServerId;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        PreviewViewHolder holder;
        View v = view;
        if (v == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // resolved against the AdapterView.
            v = inflater.inflate(R.layout.filter_adjust_item, null, false);
            holder = new PreviewViewHolder();
            holder.filteringView = (ImageFilteringView) v.findViewById(R.id.ratio_image_view);
            holder.previewLayout = (ImageRatioLayout) v.findViewById(R.id.preview_item_layout);
            // The original image is set only when the item view is created; recycled views keep
            // it.
            holder.previewLayout.setOriginalImage(FilterManager.getInstance(context).getTiltShiftHigh());
            holder.originalImage = (ImageView) v.findViewById(R.id.OriginalImage);
            holder.originalImage.setImageBitmap(FilterManager.getInstance(context).getTiltShiftHigh());
            v.setTag(holder);
        } else {
            holder = (PreviewViewHolder) v.getTag();
        }
        FilterData filter = selectedIndex != -1 ? filters.get(selectedIndex) : filters.get(position);
        if (filter != null) {
            holder.filteringView.setPreviewImageAfterSetThumbnail(true);
            holder.filteringView.setFilter(filter, Global.THUMBNAIL_TYPE);
        }

        return v;
    }

}
