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
        // Install runs for any other view, or for the install button unless its label already
        // reads the installed text.
        if (!view.equals(this.activity.installButton)
                || !this.activity.installButton.getText().toString()
                        .equals(this.activity.getResources().getString(R.string.btn_installed))) {
            this.activity.installFilter(this.activity.filterData);
        }
    }
}
