/*
 * Dismisses the detail screen's popup window when run, so the dismissal can be scheduled as a
 * Runnable.
 */
package com.obrara.mhm.activities;

class DetailPopupDismissTask implements Runnable {

    final FilterMarketDetailViewActivity activity;

    DetailPopupDismissTask(FilterMarketDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.popupWindow.dismiss();
    }

}
