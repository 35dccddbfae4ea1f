/*
 * Reacts to interstitial ad events for the market screen. The loading dialog is hidden whether the
 * ad loads or fails, a loaded ad is shown at once, and closing the ad calls
 * BillingUtil.isPurchaseAllowed with true.
 */
package com.obrara.mhm.activities;

import com.google.android.gms.ads.AdListener;
import com.obrara.mhm.utilities.BillingUtil;

class FilterMarketAdListener extends AdListener {

    final FilterMarketActivity activity;

    FilterMarketAdListener(FilterMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        BillingUtil.isPurchaseAllowed(this.activity, true);
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.activity.loadingDialog.hide();

        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLoaded() {
        this.activity.loadingDialog.hide();
        // The ad is shown as soon as it loads, and closing it later leads to onAdClosed.
        this.activity.interstitialAd.show();
    }
}
