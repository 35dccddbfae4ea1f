package com.obrara.mhm.activities;

import android.view.View;

/**
 * Click on a filter row or grid cell; the view's tag is the Integer index into the tab's list.
 */
public interface FilterItemClickListener2 {
	/**
	 * Receives the clicked view, not a position; the index comes only from its tag.
	 */
	void onFilterClick(View v);
}
