/*
 * Click handler for one segment of a segmented button: a click on an unselected segment selects
 * the id held in its tag, then notifies the listener.
 */
package com.obrara.mhm.view;

import android.view.View;

class SegmentedButtonClickListener implements View.OnClickListener {
	final OvjetSegmentedButtonView buttonView;
	
	SegmentedButtonClickListener(OvjetSegmentedButtonView buttonView) {
		this.buttonView = buttonView;
	}
	
	@Override
	public void onClick(View v) {
		if (!v.isSelected()) {
			buttonView.setSelectedId((Integer) v.getTag());
			if (buttonView.onSegmentedClickListener != null) buttonView.onSegmentedClickListener.onSegmentSelected(buttonView, (Integer) v.getTag());
		}
	}
}
