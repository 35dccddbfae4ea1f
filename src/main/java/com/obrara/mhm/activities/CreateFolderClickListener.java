/*
 * Creates a folder in the directory the explorer is showing, named by the dialog's text field. On
 * success, the name is merged into the current listing; on failure, a long toast appears.
 */
package com.obrara.mhm.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obrara.mhm.R;

import java.io.File;

class CreateFolderClickListener implements DialogInterface.OnClickListener {
    final FileExplorerActivity activity;
    final EditText nameInput;

    CreateFolderClickListener(FileExplorerActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String dirName = nameInput.getText().toString();

        // The typed name is joined as is, so "/sdcard" plus "Photos" gives "/sdcard/Photos".
        File newDir = new File(activity.listing.path + "/" + dirName);
        // mkdir returns false when the folder exists, the parent is missing or the name cannot be
        // made, and all of these take the toast path.
        if (!newDir.mkdir()) {
            Toast.makeText(activity.getApplicationContext(), R.string.create_dir_fail,
                    Toast.LENGTH_LONG).show();
        } else {
            // The listing is updated in memory and re-sorted instead of being reloaded from disk,
            // and notifyDataSetChanged makes the list redraw in the new order.
            activity.listing.names.add(newDir.getName());
            activity.listing.sortNames();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
