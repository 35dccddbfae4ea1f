/*
 * Lays out a filter list as rows of three thumbnails for an AdapterView. getView inflates a row
 * once, builds a GridRowHolder for each of its first three child views and stores the array in the
 * row's tag. bindCell then fills every cell from the flat index position*3+cell. Each visible
 * cell's preview layout is tagged with that flat index and given a GridItemClickListener, which
 * passes clicks to the listener set through setListener.
 */
package com.obrara.mhm.filterlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.Global;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.activities.FilterItemClickListener2;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.ImageRatioLayout;

import java.util.List;

public class FilterGridAdapter extends BaseAdapter {

    private List<FilterData> filters;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Package-private so GridItemClickListener can reach it; clicks are dropped while it is null.
     */
    FilterItemClickListener2 listener;

    public FilterGridAdapter(final Activity activity, final List<FilterData> filters) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filters = filters;
    }

    /**
     * Called once per cell when a row is first inflated; the tilt-shift image, padding flag and
     * bold typeface set here persist across recycling, so bindCell leaves them alone.
     */
    private GridRowHolder createHolder(final View parent) {
        GridRowHolder holder = new GridRowHolder(this);

        holder.previewLayout = (ImageRatioLayout) parent.findViewById(R.id.MainBg);
        holder.previewLayout.setPadding(false);
        holder.previewLayout.setOriginalImage(FilterManager.getInstance(activity).getTiltShiftHigh());
        holder.filteringView = (ImageFilteringView) parent.findViewById(R.id.ListIcon);
        holder.title = (TextView) parent.findViewById(R.id.FilterName);
        
        holder.title.setTypeface(LocationTracker.getInstance(activity).getTypeface("HELVETICA_BOLD"));
        holder.gridRow = (RelativeLayout) parent.findViewById(R.id.FilterGridLayout);

        return holder;
    }

    public void setListener(final FilterItemClickListener2 listener) {
        this.listener = listener;
    }

    public void bindCell(GridRowHolder holder, final int position, final int index) {
    	holder.gridRow.setVisibility(View.VISIBLE);
        // Resetting to VISIBLE first matters because a recycled row may have hidden this cell for
        // a shorter last row. With 7 filters, row 2 maps its cells to 6, 7 and 8, and cells 7 and
        // 8 are hidden.
        if (position * 3 + index >= filters.size()) {
        	holder.gridRow.setVisibility(View.INVISIBLE);
        } else {
	    	FilterData filter = filters.get(position * 3 + index);
	        if (filter != null) {
	            holder.title.setText(filter.mTitle);
	            // Clears any bitmap left from the filter this recycled cell showed before.
	            holder.filteringView.setImageBitmap(null);
	            holder.filteringView.setTag(filter);
	            holder.filteringView.setFilter(filter, Global.THUMBNAIL_TYPE);
	        }
	        // The flat index travels with the clicked view to onFilterClick.
	        holder.previewLayout.setTag(position * 3 + index);
	        holder.previewLayout.setOnClickListener(new GridItemClickListener(this));
        }
    }

    @Override
    public int getCount() {
        // Rows are the filter count over three rounded up, e.g. 7 filters give ceil(2.33) = 3; the
        // count drops to zero while the activity is finishing.
        return filters == null || activity.isFinishing() ? 0 : (int) Math.ceil(filters.size() / 3.0f);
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
        GridRowHolder[] holders = new GridRowHolder[3];
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.filter_thumbnail_grid_item_layout, parent, false);
            for (int i = 0; i < 3; i++) {
                View row = ((ViewGroup) v).getChildAt(i);
                holders[i] = createHolder(row);
            }
            v.setTag(holders);
        } else {
            holders = (GridRowHolder[]) v.getTag();
        }
        // The first row gets a top padding equal to its right padding; other rows get none, and
        // left and bottom padding are zero.
        if (position == 0)
        	v.setPadding(0, v.getPaddingRight(), v.getPaddingRight(), 0);
        else
        	v.setPadding(0, 0, v.getPaddingRight(), 0);
        if (position % 2 == 0)
        	v.setBackgroundResource(R.drawable.list_bg_white_press);
        else
        	v.setBackgroundResource(R.drawable.list_bg_gray_press);
        for (int i = 0; i < 3; i++) {
            bindCell(holders[i], position, i);
        }
        return v;
    }

}
