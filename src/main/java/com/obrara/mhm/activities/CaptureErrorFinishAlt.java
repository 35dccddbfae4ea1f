/*
 * Runnable posted when picture saving runs out of memory; it shows the "could not take picture"
 * message, reports RESULT_CANCELED and finishes the camera activity.
 */
package com.obrara.mhm.activities;

import android.widget.Toast;

import com.obrara.mhm.R;

class CaptureErrorFinishAlt implements Runnable {
    final PictureSaveTask owner;

    CaptureErrorFinishAlt(PictureSaveTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.cameraActivity.showMessage(R.string.camera_do_not_take_picture, Toast.LENGTH_LONG);
        owner.cameraActivity.setResult(android.app.Activity.RESULT_CANCELED);
        owner.cameraActivity.finish();
    }
}
