/*
 * On any touch of the view it is attached to, hides the soft keyboard and clears the current
 * focus, then hands the event to the activity's onTouchEvent.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FilterSaveTouchListener implements View.OnTouchListener {

    final FilterSaveActivity activity;

    FilterSaveTouchListener(FilterSaveActivity activity) {
        this.activity = activity;
    }

    // 키보드 감추기
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        InputMethodManager mgr = (InputMethodManager) this.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != mgr) {
            // The window token comes from filterImageView, and the keyboard is hidden only when
            // the input method service is available.
            mgr.hideSoftInputFromWindow(this.activity.filterImageView.getWindowToken(), 0);
        }
        view = this.activity.getCurrentFocus();
        if (null != view) {
            view.clearFocus();
        }

        // The activity's result decides whether this touch is consumed; the keyboard is hidden
        // either way.
        return this.activity.onTouchEvent(event);
    }
}
