/*
 * Applies background results to FacebookUploadActivity on the main thread, keyed by message code:
 * 1 upload succeeded, 2 token check finished, 3 upload failed, 4 albums loaded, 5 album loading
 * failed.
 */
package com.obrara.mhm.share.facebook;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.animation.WaveAnimationHelper;
import com.obrara.mhm.view.ToastManager;

class UploadHandler extends Handler {
    final FacebookUploadActivity activity;
    
    UploadHandler(FacebookUploadActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.progressDialog.hide();
            ToastManager.showToast(activity.getApplicationContext(), R.string.popup_share_upload_success, Toast.LENGTH_LONG);
            activity.finish();
        } else if (msg.what == 2) {
            activity.progressDialog.hide();
            // An unverified token leads to login. A verified one shows the form and loads albums,
            // the same steps onAuthSuccess takes after a fresh login.
            if (activity.verified == false) {
                activity.startLogin();
            } else {
                activity.uploadScrollView.setVisibility(View.VISIBLE);
                activity.titleView.setVisibilityFunctionButton(View.VISIBLE);
                WaveAnimationHelper.showWithWaveAnimation(activity.getApplicationContext(), activity.progressBar, null);
                new AlbumListThread(this).start();
            }
        } else if (msg.what == 3) {
            // After a failure the form stays open, so the user can try the upload again.
            activity.progressDialog.hide();
            activity.uploadScrollView.setVisibility(View.VISIBLE);
            activity.titleView.setVisibilityFunctionButton(View.VISIBLE);
            ToastManager.showToast(activity.getApplicationContext(), R.string.popup_share_upload_fail, Toast.LENGTH_LONG);
        } else if (msg.what == 4) {
            activity.progressBar.setVisibility(View.GONE);
            // The spinner reference is dropped once the spinner is hidden. albumsLoaded then lets
            // onClick open the album picker.
            activity.progressBar = null;
            activity.arrowRight.setVisibility(View.VISIBLE);
            activity.albumsLoaded = true;
        } else if (msg.what == 5) {
            activity.progressBar.setVisibility(View.GONE);
            activity.progressBar = null;
            activity.albumsLoaded = false;
        }
    }
}
