/*
 * Click handler for the floating group header: a click collapses the group the header stands for,
 * then selects that group in the list.
 */
package com.obrara.mhm.view;

import android.view.View;

class GroupHeaderClickListener implements View.OnClickListener {
	final StickyGroupScrollListener owner;
	final int groupPosition;
	
	GroupHeaderClickListener(StickyGroupScrollListener owner, int groupPosition) {
		this.owner = owner;
		this.groupPosition = groupPosition;
	}
	
	@Override
	public void onClick(View v) {
		owner.listView.collapseGroup(groupPosition);
		owner.listView.setSelectedGroup(groupPosition);
	}
}
