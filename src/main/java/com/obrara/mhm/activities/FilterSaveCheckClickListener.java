/*
 * Keeps the share notice in step with the market share toggle. Each click on the toggle shows the
 * notice when the toggle reports selected and hides it otherwise; clicks on other views do
 * nothing.
 */
package com.obrara.mhm.activities;

import android.view.View;

class FilterSaveCheckClickListener implements View.OnClickListener {
    final FilterSaveActivity activity;

    FilterSaveCheckClickListener(FilterSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.activity.marketShareToggle)) {
            if (this.activity.marketShareToggle.isSelected()) {
                this.activity.shareNoticeLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.shareNoticeLayout.setVisibility(View.GONE);
            }

        }
    }
}
