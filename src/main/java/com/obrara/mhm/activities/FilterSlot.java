package com.obrara.mhm.activities;

import com.obrara.mhm.filter.Filter;

/**
 * One filter entry together with its index and order values.
 */
public class FilterSlot {
	public Filter filter;
	public int index;
	public int order;
	final FilterEditorActivity activity;

	public FilterSlot(FilterEditorActivity activity, Filter filter, int index, int order) {
		this.activity = activity;
		this.filter = filter;
		this.index = index;
		this.order = order;
	}
}
