/*
 * Handles the filtered preview for the save preview screen. The progress dialog is hidden in both
 * cases, a failure is logged, and a ready bitmap replaces the one on screen.
 */
package com.obrara.mhm.activities;

import android.graphics.Bitmap;

import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.log.Logger;

class FilterSavePreviewCallback implements FilterCallback {

    final FilterSavePreviewActivity activity;

    FilterSavePreviewCallback(FilterSavePreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNoResult(int serverId, Object extra) {
        Logger.error(this.activity.tag, this.activity.getResources().getString(R.string.filtering_faild));
        this.activity.progressDialog.hide();
    }

    @Override
    public void onImageReady(Bitmap result, String srcPath, int serverId, Object extra) {
        this.activity.progressDialog.hide();

        // The old bitmap is detached from the view before any recycling, so the view never draws a
        // recycled bitmap.
        this.activity.filteredImageView.setImageBitmap(null);

        if(this.activity.filteredBitmap != null)
        {
            if(!this.activity.filteredBitmap.isRecycled())
            {
                // The shared tilt-shift bitmap from FilterManager is kept. Any other previous
                // bitmap that is not yet recycled is recycled and a garbage collection is
                // requested.
                if(this.activity.filteredBitmap != FilterManager.getInstance(this.activity).getTiltShiftHigh())
                {
                    this.activity.filteredBitmap.recycle();
                    this.activity.filteredBitmap = null;
                    System.gc();
                }
            }
        }

        this.activity.filteredBitmap = result;
        this.activity.filteredImageView.setImageBitmap(this.activity.filteredBitmap);
    }
}
