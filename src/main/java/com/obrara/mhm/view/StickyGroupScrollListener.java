/*
 * Keeps a floating copy of the current group's row pinned over an ExpandableListView while that
 * group's children scroll, and pauses gallery thumbnail loading during flings. The constructor
 * registers this object as the list's scroll listener, so every scroll calls updateHeader. That
 * method rebuilds the header from the adapter, reports it through the callback, and lays it out at
 * an offset that slides it up as the next group's row arrives.
 */
package com.obrara.mhm.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.gallery.GalleryAdapter;
import com.obrara.mhm.gallery.GalleryCache;

public class StickyGroupScrollListener implements AbsListView.OnScrollListener {

	final ExpandableListView listView;
	private final ViewGroup parentView;
	private final OnHeaderViewUpdateListener headerCallback;
	/**
	 * Stays null until a group's children first cover the top, then is passed back to the adapter
	 * as convertView.
	 */
	private View headerView;

	public StickyGroupScrollListener(ExpandableListView listView, ViewGroup parentView, OnHeaderViewUpdateListener headerCallback) {
		this.listView = listView;
		this.parentView = parentView;
		this.headerCallback = headerCallback;
		listView.setOnScrollListener(this);
	}

	/**
	 * True when the first visible row is this group's own row and its top is not clipped, so no
	 * floating copy is needed.
	 */
	private boolean isGroupRowFullyVisible(int pos, int group) {
		return pos == listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) && listView.getChildAt(0).getTop() >= 0;
	}

	/**
	 * Returns zero or a negative y offset that pushes the header up as the next group's row nears
	 * the top. For example, a header height of 60 gives an 80 px threshold, and a next-group top
	 * of 50 yields round(1.1 × -30) = -33.
	 */
	private int computeHeaderOffset(int group, int visibleChild) {
		int offset;
		int headerHeight = headerView.getHeight() + 20;
		offset = 0;
		long nextPackedGroup = ExpandableListView.getPackedPositionForGroup(group + 1);
		int nextFlatPos = listView.getFlatListPosition(nextPackedGroup);
		if (nextFlatPos > listView.getLastVisiblePosition()) return offset;
		View nextGroupView = listView.getChildAt(nextFlatPos - visibleChild);
		if (nextGroupView != null && nextGroupView.getTop() < headerHeight) offset = Math.round(1.1F * (nextGroupView.getTop() - headerHeight));
		return offset;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void updateHeader() {
		if (listView.getAdapter() == null) return;

		int flatChildPosition = listView.getFirstVisiblePosition();
		long packedPosition = listView.getExpandableListPosition(flatChildPosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);

		// Hides the header when no row is visible, when the group is collapsed, or when the
		// group's real row is fully shown.
		if (flatChildPosition < 0 || !listView.isGroupExpanded(groupPosition) || isGroupRowFullyVisible(flatChildPosition, groupPosition)) {
			if (headerView != null) headerView.setVisibility(View.GONE);
			return;
		}

		// The old header goes in as convertView, so the adapter can rebind it instead of building
		// a new view.
		headerView = listView.getExpandableListAdapter().getGroupView(groupPosition, listView.isGroupExpanded(groupPosition), headerView, parentView);
		headerView.setTag(listView.isGroupExpanded(groupPosition));
		headerCallback.onHeaderViewUpdated(headerView);

		headerView.setOnClickListener(new GroupHeaderClickListener(this, groupPosition));

		int offset = computeHeaderOffset(groupPosition, flatChildPosition);
		int headerHeight = headerView.getMeasuredHeight();
		// Lays the header out again only when its top or height differs from the computed bounds.
		if (headerView.getTop() != offset || headerView.getHeight() != headerHeight) headerView.layout(0, offset, headerView.getMeasuredWidth(), headerHeight + offset);
		headerView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listView.getExpandableListAdapter() instanceof GalleryAdapter) {
			if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
				GalleryCache.getInstance().pause();
			} else {
				// Applies only to GalleryAdapter lists. When a fling ends, the paused cache
				// resumes and every visible row that is not a TextView requests thumbnails again
				// for its tagged image slots.
				if (GalleryCache.getInstance().isPaused()) {
					GalleryCache.getInstance().resume();

					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = view.getChildAt(i);
						if (!(v instanceof TextView)) {
							RotateImageView item1 = (RotateImageView) v.findViewById(R.id.imageItem1);
							RotateImageView item2 = (RotateImageView) v.findViewById(R.id.imageItem2);
							RotateImageView item3 = (RotateImageView) v.findViewById(R.id.imageItem3);
							RotateImageView item4 = (RotateImageView) v.findViewById(R.id.imageItem4);

							if (item1 != null && item1.getTag() != null) GalleryCache.getInstance().requestThumbnail(item1);
							if (item2 != null && item2.getTag() != null) GalleryCache.getInstance().requestThumbnail(item2);
							if (item3 != null && item3.getTag() != null) GalleryCache.getInstance().requestThumbnail(item3);
							if (item4 != null && item4.getTag() != null) GalleryCache.getInstance().requestThumbnail(item4);
						}
					}
				}
			}
		}
	}
}
