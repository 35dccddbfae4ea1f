/*
 * Enables the save button only when both the filter name being typed and the signature field hold
 * non-blank text, and switches its text color between the normal color list and the disabled
 * color.
 */
package com.obrara.mhm.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.obrara.mhm.R;

class FilterSaveNameWatcher implements TextWatcher {

    final FilterSaveActivity activity;

    FilterSaveNameWatcher(FilterSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the new text s for this field and reads the signature field directly. For example,
        // a name of "  " with a signature of "ab" trims to length 0, so saving stays disabled.
        if (s.toString().trim().length() > 0
                && this.activity.signatureInput.getText().toString().trim().length() > 0) {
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
