/*
 * Binds FilterData entries to filter list rows and sets them up for the current modes. Each bind
 * sorts the filter by its server id into preset, market or local, loads a matching thumbnail and
 * sets text, fonts and a zebra background. It also attaches new listeners that send bookmark,
 * delete and row taps to the shared FilterItemListener. The drag and delete mode flags decide
 * which row controls show. The caller must change the flags and then refresh the list for the rows
 * to follow them.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.ImageDownloadView;

import java.util.List;

public class FilterListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private final String logTag = FilterListAdapter.class.getSimpleName();
	/*
	 * package
	 */
	FilterItemListener itemListener;
	/**
	 * Read by FilterItemClickListener, so row taps are ignored while delete mode is on.
	 */
	boolean deleteMode;
	/**
	 * Drag mode shows the drag handle in place of the bookmark button.
	 */
	private boolean dragMode;
	private List<FilterData> filters;
	private int layoutResId;
	/**
	 * Sent with delete and bookmark events; "myFilter" and "download" are the only types that get
	 * a delete button.
	 */
	String filterType;

	public FilterListAdapter(Context context, int resource, List<FilterData> list, String filterType) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.filters = list;
		this.layoutResId = resource;
		this.filterType = filterType;
		this.context = context;
	}

	public void setItemListener(FilterItemListener listener) {
		this.itemListener = listener;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public void setDragMode(boolean dragMode) {
		this.dragMode = dragMode;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return this.filters != null ? this.filters.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.filters != null ? this.filters.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FilterItemViewHolder holder;
		// Only new views are inflated and given a holder, and recycled views keep theirs.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutResId, parent, false);
			holder = new FilterItemViewHolder(this);
			holder.mainBg = (ViewGroup) convertView.findViewById(R.id.MainBg);
			holder.infoLayout = (ViewGroup) convertView.findViewById(R.id.FilterInfoLayout);
			holder.nameText = (TextView) convertView.findViewById(R.id.FilterName);
			holder.descText = (TextView) convertView.findViewById(R.id.FilterDec);
			holder.dragIcon = (ImageView) convertView.findViewById(R.id.DragIcon);
			holder.bookmarkButton = (RelativeLayout) convertView.findViewById(R.id.BookmarkButton);
			holder.deleteButton = (RelativeLayout) convertView.findViewById(R.id.DeleteButton);
			holder.producerText = (TextView) convertView.findViewById(R.id.Producer);
			holder.producerIcon = (ImageView) convertView.findViewById(R.id.ProducerIcon);
			holder.marketMark = (ImageView) convertView.findViewById(R.id.MarketFilterMark);
			holder.serverIdText = (TextView) convertView.findViewById(R.id.FilterServerId);
			holder.listIcon = (ImageDownloadView) convertView.findViewById(R.id.ListIcon);
			convertView.setTag(holder);
		}

		// The tag is read again on both paths, so holder is always the one stored in the view.
		holder = (FilterItemViewHolder) convertView.getTag();
		holder.mainBg.setTag(holder);
		// A new listener is attached on every bind instead of once per view.
		holder.mainBg.setOnClickListener(new FilterItemClickListener(this));

		FilterData filter = this.filters.get(position);
		if (filter != null) {
			holder.nameText.setText(filter.mTitle);

			holder.nameText.setTypeface(LocationTracker.getInstance(this.context).getTypeface("HELVETICA_BOLD"));
			// Server ids 1 to 999 are presets, 1000 and up are market filters, and anything else
			// (0 or below) is local. For example, id 12 is a preset and id 1500 is a market
			// filter.
			if (filter.mServerId != 0 && filter.mServerId < 1000) { // Preset Filter
				holder.marketMark.setVisibility(View.INVISIBLE);
				holder.serverIdText.setVisibility(View.GONE);
				// Preset thumbnails are looked up by a name without ".jpg" and fetched square at
				// the preview width.
				String imagePath = "server_" + filter.mServerId + "_after";
				Bitmap localFilterBitmap = ImageFileManager.getInstance(this.context).getCoverBitmap(imagePath, LocationTracker.previewWidth, LocationTracker.previewWidth, true, false);
				holder.listIcon.setImageBitmap(localFilterBitmap);
			} else if (filter.mServerId != 0 && filter.mServerId >= 1000) { // Market Filter
				holder.marketMark.setVisibility(View.VISIBLE);
				holder.serverIdText.setText(String.valueOf(filter.mServerId));
				holder.serverIdText.setVisibility(View.VISIBLE);
				String imagePath = "server_" + filter.mServerId + "_after.jpg";
				Bitmap filterBitmap = ImageFileManager.getInstance(this.context).loadFilterImageBitmap(imagePath);
				// With no cached image, the icon is cleared first so a recycled row does not show
				// another filter's picture. The download is then requested with a key built from
				// the log tag and the image URL.
				if (filterBitmap == null) {
					Logger.debug(this.logTag, "Request Filter image download");
					holder.listIcon.setImageBitmap(null);
					holder.listIcon.setImage(this.logTag + "filter_after_thumbnail" + filter.mFilterImageURL, filter.mFilterImageURL,
							LocationTracker.previewWidth);
				} else {
					holder.listIcon.setImageBitmap(filterBitmap);
				}
			} else { // Local Filter
				holder.marketMark.setVisibility(View.INVISIBLE);
				holder.serverIdText.setVisibility(View.GONE);
				String imagePath = "local_" + filter.mLocalId + "_after.jpg";
				Bitmap filterBitmap = ImageFileManager.getInstance(this.context).loadFilterImageBitmap(imagePath);
				if (filterBitmap == null) {
					// Local filters without a saved image get an empty icon, so recycled rows are
					// cleared here too.
					holder.listIcon.setImageBitmap(null);
				} else {
					holder.listIcon.setImageBitmap(filterBitmap);
				}
			}

			holder.descText.setText(filter.mDescription);
			holder.descText.setTypeface(LocationTracker.getInstance(this.context).getTypeface("HELVETICA"));

			holder.producerText.setText(filter.mSignature);
			holder.producerText.setTypeface(LocationTracker.getInstance(this.context).getTypeface("HELVETICA"));

			// Even rows get the white background and odd rows the gray one.
			if (position % 2 == 0) {
				holder.mainBg.setBackgroundResource(R.drawable.list_bg_white_press);
			} else {
				holder.mainBg.setBackgroundResource(R.drawable.list_bg_gray_press);
			}

			holder.bookmarkButton.setTag(holder);
			// A bookmarked row gets BookmarkClickListener, which asks to disable, and an
			// unbookmarked row gets UnbookmarkClickListener, which asks to enable.
			if (filter.mBookmark) {
				holder.bookmarkButton.setSelected(true);
				holder.bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
			} else {
				holder.bookmarkButton.setSelected(false);
				holder.bookmarkButton.setOnClickListener(new UnbookmarkClickListener(this));
			}

			if (this.dragMode) {
				holder.dragIcon.setVisibility(View.VISIBLE);
				holder.bookmarkButton.setVisibility(View.GONE);
			} else {
				holder.dragIcon.setVisibility(View.GONE);
				holder.bookmarkButton.setVisibility(View.VISIBLE);
			}
			// For these two types, the bookmark visibility is set here last, so outside delete
			// mode it shows even when drag mode hid it above.
			if (this.filterType.equals("myFilter") || this.filterType.equals("download")) {
				if (this.deleteMode) {
					holder.bookmarkButton.setVisibility(View.GONE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setTag(holder);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setOnClickListener(new DeleteFilterClickListener(this));
				} else {
					holder.bookmarkButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.GONE);
				}
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			// Recorded so listeners reading the holder know which entry the row shows.
			holder.position = position;
		}
		return convertView;
	}
}
