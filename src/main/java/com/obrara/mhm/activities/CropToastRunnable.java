/*
 * Runnable that shows a long toast for a string resource through ToastManager, using the crop
 * activity's application context.
 */
package com.obrara.mhm.activities;

import android.widget.Toast;

import com.obrara.mhm.view.ToastManager;

class CropToastRunnable implements Runnable {
    /**
     * A string resource id, not literal text.
     */
    final int messageResId;
    final CropPictureActivity activity;

    CropToastRunnable(CropPictureActivity activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        ToastManager.show(activity.getApplicationContext(), messageResId, Toast.LENGTH_LONG);
    }
}
