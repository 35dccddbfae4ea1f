package com.obrara.mhm.activities;

import com.obrara.mhm.filter.Filter;

/**
 * One filter entry together with the edit group and type it was recorded under.
 */
public class FilterSlot {
	public Filter filter;
	public int editGroup;
	public int editType;
	final FilterEditorActivity activity;

	public FilterSlot(FilterEditorActivity activity, Filter filter, int editGroup, int editType) {
		this.activity = activity;
		this.filter = filter;
		this.editGroup = editGroup;
		this.editType = editType;
	}
}
