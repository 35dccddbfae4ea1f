/*
 * Ties a popup's prepare and finish events to the preview screen's progress dialog, showing it on
 * prepare and hiding it on finish.
 */
package com.obrara.mhm.activities;

import com.obrara.mhm.view.PopupPrepareListener;

class FilterPreviewProgressListener implements PopupPrepareListener {

    final FilterPreviewActivity activity;

    FilterPreviewProgressListener(FilterPreviewActivity activity) {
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
