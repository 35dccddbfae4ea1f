/*
 * Ties a popup's prepare and finish events to the save preview screen's progress dialog, showing
 * it on prepare and hiding it on finish.
 */
package com.obrara.mhm.activities;

import com.obrara.mhm.view.PopupPrepareListener;

class FilterSavePreviewProgressListener implements PopupPrepareListener {

    final FilterSavePreviewActivity activity;

    FilterSavePreviewProgressListener(FilterSavePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepare() {
        this.activity.progressDialog.show();
    }

    @Override
    public void onFinish() {
        this.activity.progressDialog.hide();
    }
}
