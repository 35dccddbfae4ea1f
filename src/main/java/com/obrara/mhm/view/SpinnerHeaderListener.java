/*
 * Callback for the spinner header's back, title and function buttons.
 */
package com.obrara.mhm.view;

import android.view.View;

public interface SpinnerHeaderListener {
	void onPreviousButtonClick(View view);
	void onTitleTextClick(View view);
	void onFunctionButtonClick(View view);

}
