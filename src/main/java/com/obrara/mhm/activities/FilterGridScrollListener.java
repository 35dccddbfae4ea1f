/*
 * Pauses FilterManager while the grid flings. When the scroll state leaves fling, it resumes the
 * manager and asks every visible thumbnail to filter again, using the FilterData kept in each
 * cell's tag.
 */
package com.obrara.mhm.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.view.ImageFilteringView;

/**
 * Grid rows hold three cells: filtering pauses during a fling and the visible cells are filtered
 * again when it stops.
 */
class FilterGridScrollListener implements AbsListView.OnScrollListener {
	final FilterThumbnailActivity activity;

	FilterGridScrollListener(FilterThumbnailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		FilterManager manager = FilterManager.getInstance(activity);
		if (scrollState == SCROLL_STATE_FLING) {
			manager.pause();
		} else if (manager.isPaused()) {
			manager.resume();
			for (int i = 0; i < view.getChildCount(); i++) {
				// Each list child is a row; each of its children is a cell, searched for its
				// ListIcon.
				ViewGroup row = (ViewGroup) view.getChildAt(i);
				for (int k = 0; k < row.getChildCount(); k++) {
					View icon = row.getChildAt(k).findViewById(R.id.ListIcon);
					// Cells without a FilterData tag are skipped.
					if (icon != null && icon.getTag() != null) {
						((ImageFilteringView) icon).setFilter((FilterData) icon.getTag(), Global.THUMBNAIL_TYPE);
					}
				}
			}
		}
	}
}
