/*
 * Callback that receives the floating group header after it is refreshed.
 */
package com.obrara.mhm.view;

import android.view.View;

public interface OnHeaderViewUpdateListener {
	void onHeaderViewUpdated(View headerView);
}
