/*
 * Runnable that ends a capture on the camera activity once the save task is done, either opening
 * the filter screen or resuming the preview.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;

class FileSaveResultRunnable implements Runnable {
    final boolean saved;
    final PictureSaveTask owner;

    FileSaveResultRunnable(PictureSaveTask owner, boolean saved) {
        this.owner = owner;
        this.saved = saved;
    }

    @Override
    public void run() {
        owner.cameraActivity.progressDialog.hide();
        owner.cameraActivity.capturing = false;
        if (saved) {
            Logger.info(owner.cameraActivity.logTag, "FileSave ok");
            Intent intent = new Intent(owner.cameraActivity, FilterThumbnailActivity.class);
            owner.cameraActivity.startActivity(intent);
        } else {
            Logger.info(owner.cameraActivity.logTag, "FileSave no");
            owner.cameraActivity.showMessage(R.string.camera_do_not_take_picture,
                    Toast.LENGTH_SHORT);
            owner.cameraActivity.startPreview();
        }
    }
}
