package com.obrara.mhm.share.facebook;

/**
 * Progress of the login view: onSuccess when a page starts loading, onFailure when it ends.
 */
public interface FacebookResultListener {
    /**
     * Called from FbViewClient.onPageStarted for every page the view starts loading.
     */
    void onSuccess();
    void onFailure();
}
