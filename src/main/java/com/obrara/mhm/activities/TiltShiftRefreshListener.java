/*
 * Invalidation callback that re-applies the tilt shift effect each time the tilt view reports an
 * invalidation.
 */
package com.obrara.mhm.activities;

import com.obrara.mhm.view.InvalidateListener;

class TiltShiftRefreshListener implements InvalidateListener {

	final TiltShiftActivity activity;
	
	TiltShiftRefreshListener(TiltShiftActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onInvalidate() {
		activity.applyTiltShift();
	}

}
