/*
 * Handles the upload screen's header: back closes the activity, title clicks do nothing, and the
 * function button starts the upload.
 */
package com.obrara.mhm.share.facebook;

import android.view.View;

import com.obrara.mhm.view.SpinnerHeaderListener;

class UploadTitleListener implements SpinnerHeaderListener {
    final FacebookUploadActivity activity;
    
    UploadTitleListener(FacebookUploadActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPreviousButtonClick(View v) {
        activity.finish();
    }
    
    @Override
    public void onTitleTextClick(View v) {
    }
    
    @Override
    public void onFunctionButtonClick(View v) {
        // uploadPhoto returns once its request thread has started, so the keyboard is hidden while
        // the upload runs.
        activity.uploadPhoto();
        if (activity.messageEdit != null) {
            activity.messageEdit.hideKeyboard();
        }
    }
}
