/*
 * Counterpart of the name watcher for the signature field: saving is enabled only when both the
 * signature being typed and the filter name are non-blank.
 */
package com.obrara.mhm.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.obrara.mhm.R;

class FilterSaveTitleWatcher implements TextWatcher {

    final FilterSaveActivity activity;

    FilterSaveTitleWatcher(FilterSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both values are trimmed, so input of only spaces counts as empty. For example, a
        // signature of "abc" with an empty name keeps the button disabled and shown in the
        // disabled color.
        if (s.toString().trim().length() > 0
                && this.activity.filterNameInput.getText().toString().trim().length() > 0) {
            this.activity.saveButton.setEnabled(true);
            this.activity.saveButton.setTextColor(this.activity.saveButtonTextColors);
        }
        else {
            this.activity.saveButton.setEnabled(false);
            this.activity.saveButton.setTextColor(this.activity.getResources().getColor(
                    R.color.text_header_disable));
        }
    }
}
