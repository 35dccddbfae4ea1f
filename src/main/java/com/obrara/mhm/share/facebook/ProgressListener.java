/*
 * Lets FbView drive the upload activity's progress dialog: onSuccess shows it and onFailure hides
 * it.
 */
package com.obrara.mhm.share.facebook;

class ProgressListener implements FacebookResultListener {
    final FacebookUploadActivity activity;
    
    ProgressListener(FacebookUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressDialog.show();
    }

    @Override
    public void onFailure() {
        activity.progressDialog.hide();
    }
}
