/*
 * Binds a list of FilterData to rows and adds one footer row after the last filter, which shows a
 * rotating spinner while loading or a "more" layout otherwise. Rows are recycled through a
 * FilterListViewHolder stored as the row's tag. Two shared click listeners read the holder's
 * position to report item clicks, "more" requests and download selections to the
 * FilterListCallback. The list type given at construction is passed back with those callbacks.
 * setLoading and setFooterHidden change only flags, and this adapter never calls
 * notifyDataSetChanged, so a new row count appears only after the list is refreshed.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.ImageDownloadView;

import java.util.List;

public class FilterListAdapter2 extends BaseAdapter {
    private final String TAG = FilterListAdapter2.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference rather than copied, and both click listeners index into this same list, so
     * the owner's changes show up in rows and clicks.
     */
    List<FilterData> filters;

    private int layoutResId;
    /**
     * Decides whether the footer row is counted when no load is running.
     */
    private boolean footerHidden;
    /**
     * Package-visible so FilterListItemClickListener can ignore footer taps while a load is
     * running.
     */
    boolean loading;

    /**
     * Stays null until setListener is called.
     */
    FilterListCallback listener;
    String listType;

    View.OnClickListener itemClickListener;
    View.OnClickListener downloadClickListener;

    public FilterListAdapter2(Context context, int layoutResId, List<FilterData> filters,
            String listType) {
        this.itemClickListener = new FilterListItemClickListener(this);
        this.downloadClickListener = new FilterListDownloadClickListener(this);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filters = filters;
        this.layoutResId = layoutResId;
        this.listType = listType;

        // Only the exact "popular" type starts with the footer hidden; a null listType throws
        // NullPointerException here.
        if (listType.equals("popular")) {
            this.footerHidden = true;
        }
    }

    public void setListener(FilterListCallback listener) {
        this.listener = listener;
    }

    public void setFooterHidden(boolean hidden) {
        this.footerHidden = hidden;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getCount() {
        int count;
        // Loading always adds the footer row so the spinner can appear. With 10 filters, loading
        // gives 11 rows, idle with the footer hidden gives 10, and idle with the footer shown
        // gives 11.
        if (this.loading) {
            count = this.filters.size() + 1;
        }
        else {
            count = this.footerHidden ? this.filters.size() : (this.filters.size() + 1);
        }
        return count;
    }

    /**
     * Always returns null; the listeners read filters by the holder's position instead of through
     * getItem.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle, and its child views are looked up
        // once and kept in the holder so reused rows skip findViewById.
        if (null == convertView) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);

            FilterListViewHolder holder = new FilterListViewHolder(this);

            holder.mainBackground = (ViewGroup) convertView.findViewById(R.id.MainBg);
            holder.nameText = (TextView) convertView.findViewById(R.id.FilterName);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.FilterDec);
            holder.serverIdText = (TextView) convertView.findViewById(R.id.FilterServerId);
            holder.producerText = (TextView) convertView.findViewById(R.id.Producer);
            holder.downloadCountText = (TextView) convertView.findViewById(R.id.BookmarkCount);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.More);

            holder.spinner = (ImageView) convertView.findViewById(R.id.Spinner);

            holder.installedButton = (Button) convertView.findViewById(R.id.InstalledButton);
            holder.downloadButton = (Button) convertView.findViewById(R.id.DownloadButton);

            holder.downloadButton.setOnClickListener(this.downloadClickListener);
            // The holder goes on both the download button and the row, so each listener finds the
            // current position from whichever view was clicked.
            holder.downloadButton.setTag(holder);

            holder.thumbImage = (ImageDownloadView) convertView.findViewById(R.id.ThumbImage);

            convertView.setTag(holder);
            convertView.setOnClickListener(this.itemClickListener);
        }

        FilterListViewHolder holder = (FilterListViewHolder) convertView.getTag();

        // position == filters.size() is the footer row added by getCount; it hides the filter
        // content and shows either the spinner or the "more" layout, depending on loading.
        if (position == this.filters.size()) {
            if (loading) {
                holder.mainBackground.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.GONE);
                Animation ani = AnimationUtils.loadAnimation(this.context, R.anim.repeat_rotate_ani);
                holder.spinner.startAnimation(ani);
                holder.spinner.setVisibility(View.VISIBLE);
            }
            else {
                holder.mainBackground.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.spinner.clearAnimation();
                holder.spinner.setVisibility(View.GONE);
            }
        }
        else {
            holder.mainBackground.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);
            // A recycled footer row may still be spinning, so its animation is cleared before the
            // row shows a filter.
            holder.spinner.clearAnimation();
            holder.spinner.setVisibility(View.GONE);

            holder.nameText.setText(this.filters.get(position).mTitle);
            holder.descriptionText.setText(this.filters.get(position).mDescription);
            holder.serverIdText.setText(String.valueOf(this.filters.get(position).mServerId));
            holder.producerText.setText(this.filters.get(position).mSignature);
            holder.downloadCountText
                    .setText(String.valueOf(this.filters.get(position).mDownloadCount));

            // Clears any bitmap left over from a recycled row before setImage is asked for this
            // filter's image, keyed by the tag, a fixed prefix and the URL, and sized by
            // LocationTracker.previewWidth.
            holder.thumbImage.setImageBitmap(null);
            holder.thumbImage.setImage(
                    this.TAG + "filter_after_list" + this.filters.get(position).mFilterImageURL,
                    this.filters.get(position).mFilterImageURL, LocationTracker.previewWidth);

            // Filters whose server id the FilterManager already holds show the installed button
            // instead of the download button, so the row offers no download for them.
            if (FilterManager.getInstance(this.context).containsServerId(
                    this.filters.get(position).mServerId)) {
                holder.installedButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            }
            else {
                holder.installedButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // Backgrounds alternate by position: even rows use white and odd rows use gray.
            if (position % 2 == 0) {
                holder.mainBackground.setBackgroundResource(R.drawable.list_bg_white_press);
            }
            else {
                holder.mainBackground.setBackgroundResource(R.drawable.list_bg_gray_press);
            }
        }

        // Set on every bind, including the footer, because recycled rows move between positions
        // and the click listeners depend on this value.
        holder.position = position;

        return convertView;
    }
}
