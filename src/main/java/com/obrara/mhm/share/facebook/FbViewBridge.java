/*
 * Forwards login page updates from the Facebook client to the activity's FbView. Updates are
 * dropped while that view is not yet bound.
 */
package com.obrara.mhm.share.facebook;

class FbViewBridge implements FbViewListener {
    final FacebookUploadActivity activity;
    
    FbViewBridge(FacebookUploadActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void updateFbView(String url, LoginListener listener) {
        if (activity.fbView != null) {
            activity.fbView.updateFbView(url, listener);
        }
    }
}
