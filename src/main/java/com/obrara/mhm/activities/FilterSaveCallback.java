/*
 * Receives the filter result for the save screen. When an image is ready, the bitmap is not used
 * and saveLocalFilter is called; when there is no result, only an error is logged with the
 * activity's tag.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.log.Logger;

class FilterSaveCallback implements FilterCallback {

    final FilterSaveActivity activity;

    FilterSaveCallback(FilterSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoResult(int serverId, Object extra) {
        Logger.error(this.activity.logTag,
                this.activity.getResources().getString(R.string.filtering_faild));
    }

    @Override
    public void onImageReady(Bitmap result, String srcPath, int serverId, Object extra) {
        this.activity.saveLocalFilter();
    }

}
