package com.obrara.mhm.view;

import android.view.View;

/**
 * Forwards header clicks to the header's listener, based on which child view was tapped.
 */
class SpinnerHeaderClickListener implements View.OnClickListener {
	final SpinnerHeaderView spinnerHeader;
	
	SpinnerHeaderClickListener(SpinnerHeaderView spinnerHeader) {
		this.spinnerHeader = spinnerHeader;
	}
	
	@Override
	public void onClick(View v) {		
		// Without a listener set, clicks are ignored.
		if (null != spinnerHeader.headerClickListener) {
			// The left button layout and the left text button both act as the back action.
			if (v.equals(spinnerHeader.leftButtonLayout)) {
				// spinner header back button click listener
				spinnerHeader.headerClickListener.onPreviousButtonClick(v);
			} else if (v.equals(spinnerHeader.leftTextButton)) {
				// spinner header back button click listener
				spinnerHeader.headerClickListener.onPreviousButtonClick(v);
			} else if (v.equals(spinnerHeader.textLayout)) {
				// spinner header title button click listener
				spinnerHeader.headerClickListener.onTitleTextClick(v);
			} else if (v.equals(spinnerHeader.rightButton)) {
				// spinner header function button click listener
				spinnerHeader.headerClickListener.onFunctionButtonClick(v);
			}
		}
	}
	
}
