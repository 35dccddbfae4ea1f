/*
 * Click handler for the crop screen's header: the back button closes the activity, and the
 * function button starts cropping on a background pool thread.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.concurrent.pool.BackgroundExecutor;
import com.obrara.mhm.view.SpinnerHeaderListener;

class CropButtonListener implements SpinnerHeaderListener {
    final CropPictureActivity activity;

    CropButtonListener(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviousButtonClick(View v) {
        activity.finish();
    }

    @Override
    public void onFunctionButtonClick(View v) {
        activity.progressDialog.show();
        v.setClickable(false);

        BackgroundExecutor.getInstance().execute(new CropCompleteRunnable(activity));
    }

    @Override
    public void onTitleTextClick(View v) {
    }
}
