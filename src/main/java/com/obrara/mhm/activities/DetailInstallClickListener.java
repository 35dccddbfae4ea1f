/*
 * Starts a filter download from the detail screen when the download button or another view using
 * this listener is clicked.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.R;

class DetailInstallClickListener implements View.OnClickListener {

    final FilterMarketDetailViewActivity activity;

    DetailInstallClickListener(FilterMarketDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The only click that is skipped is on the download button whose label already equals the
        // installed string; any other view always starts the download.
        if (!view.equals(this.activity.downloadButton)
                || !this.activity.downloadButton.getText().toString()
                        .equals(this.activity.getResources().getString(R.string.btn_installed))) {
            this.activity.startDownload(this.activity.selectedFilter);
        }
    }
}
