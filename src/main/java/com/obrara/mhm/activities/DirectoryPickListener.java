/*
 * Returns a tapped folder to the calling screen. The clicked name is joined to the current
 * listing's path and sent back as "DirPath" with RESULT_OK, and then the explorer closes.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DirectoryPickListener implements AdapterView.OnItemClickListener {
    final FileExplorerActivity activity;

    DirectoryPickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comes from the list's adapter, so it matches the row that was drawn.
        String name = (String) parent.getItemAtPosition(position);

        String dirPath = activity.listing.path + "/" + name;
        Intent extra = new Intent();
        extra.putExtra("DirPath", dirPath);
        activity.setResult(Activity.RESULT_OK, extra);
        activity.finish();
    }
}
