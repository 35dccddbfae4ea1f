/*
 * Handles a choice in the detail screen's filter-type popup. It closes the popup, switches to
 * bookmark, preset, my-filter or download filters, and reloads the gallery when the type really
 * changed. A type that fails validateFilterList is rolled back.
 */
package com.obrara.mhm.activities;

import android.view.View;

import com.obrara.mhm.R;
import com.obrara.mhm.utilities.ListUtil;

class FilterTabClickListener implements View.OnClickListener {
    final FilterManagerDetailViewActivity activity;

    FilterTabClickListener(FilterManagerDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed 30 ms later through the handler instead of inside this click.
        this.activity.handler.postDelayed(new DismissPopupRunnable(this), 30);
        // The previous type is kept so it can be restored or compared after the change.
        String filterType = this.activity.filterType;
        // A view id outside these four keeps the current type, so nothing is reloaded.
        if (v.getId() == R.id.BookmarkText) {
            this.activity.filterType = "bookmark";
        } else if (v.getId() == R.id.PresetText) {
            this.activity.filterType = "preset";
        } else if (v.getId() == R.id.MyFilterText) {
            this.activity.filterType = "myFilter";
        } else if (v.getId() == R.id.DownloadText) {
            this.activity.filterType = "download";
        }

        if (!this.activity.validateFilterList(this.activity.filterType)) {
            // An empty type is refused, so the screen stays on the old one.
            this.activity.filterType = filterType;
        } else if (!this.activity.filterType.equals(filterType)) {
            // An unchanged type skips the reload, so choosing the type already shown does nothing
            // more.
            this.activity.loadFilterList();
            // The new list starts at position 0 in the gallery and the views.
            if (!ListUtil.isEmpty(this.activity.filterList)) {
                this.activity.imageGallery.setSelection(0);
                this.activity.updateFilter(0);
            }
        }
    }
}
