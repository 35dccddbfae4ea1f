/*
 * Dismisses the market screen's title popup when run, so the dismissal can be posted as a
 * Runnable.
 */
package com.obrara.mhm.activities;

class FilterMarketDismissTask implements Runnable {
    final FilterMarketActivity activity;

    FilterMarketDismissTask(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.titlePopup.dismiss();
    }

}
