/*
 * Handles a dialog's cancel button and does nothing, so any closing is left to the dialog itself.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FileExplorerActivity activity;

    CancelClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
