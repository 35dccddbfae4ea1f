/*
 * Writes the current length into the activity's count label after each edit; the two other
 * callbacks do nothing.
 */
package com.obrara.mhm.share.facebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the message length as "n / 100" under the message box.
 */
class TextCountWatcher implements TextWatcher {
    final FacebookUploadActivity activity;

    TextCountWatcher(FacebookUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts every character of the whole text, so "hello" shows "5 / 100"; nothing here stops
        // input past 100.
        activity.textCount.setText(new StringBuilder().append(s.length()).append(" / 100").toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
