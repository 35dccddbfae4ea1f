/*
 * When the wallpaper view is dismissed, shows a short toast through ToastManager, using the
 * application context, to say the wallpaper change is complete.
 */
package com.obrara.mhm.activities;

import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.view.ToastManager;
import com.obrara.mhm.view.ViewDismissListener;

class FilterPreviewWallpaperListener implements ViewDismissListener {

    final FilterPreviewActivity activity;

    FilterPreviewWallpaperListener(FilterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        ToastManager.show(this.activity.getApplicationContext(),
                this.activity.getString(R.string.change_wallpaper_complete), Toast.LENGTH_SHORT);
    }
}
