/*
 * Dispatches clicks on the filter preview screen by view id or identity. Recreate opens the
 * editor, share and take-it apply the filter or reuse earlier results, and the tilt-shift button
 * opens its own screen for a result.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.view.View;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;

class FilterPreviewClickListener implements View.OnClickListener {

    final FilterPreviewActivity activity;

    FilterPreviewClickListener(FilterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (R.id.RecreateButton == view.getId()) {
            Intent intent = new Intent(this.activity, FilterEditorActivity.class);
            // PURPOSE USE_FOR_RECREATE is passed to the editor along with the current filter.
            intent.putExtra("PURPOSE", Global.USE_FOR_RECREATE);
            intent.putExtra("FILTER_DATA", this.activity.currentFilter);
            this.activity.startActivity(intent);
        }
        else if (R.id.ShareButton == view.getId()) {
            // Disabled to block repeat taps; FilterPreviewShareListener.onOpen makes the
            // activity's shareButton clickable again.
            view.setClickable(false);
            boolean pending = false;
            // The check runs while holding the set's own monitor, and the lock is released before
            // applyFilter or saveAndShare runs.
            synchronized (this.activity.pendingFilterIds) {
                pending = this.activity.pendingFilterIds
                        .contains(this.activity.currentFilter.mLocalId);
            }
            // If the current filter's id is not in the set, the filter is applied with
            // pendingRecreate set and the progress dialog shown; otherwise saveAndShare runs at
            // once.
            if (!pending) {
                this.activity.progressDialog.show();
                this.activity.pendingRecreate = true;
                this.activity.applyFilter();
            }
            else {
                this.activity.saveAndShare();
            }
        }
        else if (R.id.TakeItButton == view.getId()) {
            boolean saved;
            synchronized (this.activity.savedFilterIds) {
                saved = this.activity.savedFilterIds.contains(this.activity.currentFilter.mLocalId);
            }
            // Take-it does nothing for a filter that is already saved; otherwise the progress
            // message switches to the saving text before applyFilter.
            if (!saved) {
                final String waitProgress = this.activity.getResources().getString(
                        R.string.file_saving);
                this.activity.progressDialog.setMessage(waitProgress);
                this.activity.progressDialog.show();
                this.activity.applyFilter();
            }
        }
        else if (view.equals(this.activity.tiltShiftButton)) {
        	Intent intent = new Intent(this.activity, TiltShiftActivity.class);
        	this.activity.startActivityForResult(intent, 3000);
        }
    }
}
