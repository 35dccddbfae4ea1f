/*
 * Closes the detail screen's popup window when run; it is posted through a handler after a filter
 * tab tap.
 */
package com.obrara.mhm.activities;

class DismissPopupRunnable implements Runnable {
    final FilterTabClickListener parent;

    DismissPopupRunnable(FilterTabClickListener filterTabClickListener) {
        this.parent = filterTabClickListener;
    }

    @Override
    public void run() {
        this.parent.activity.popupWindow.dismiss();
    }
}
