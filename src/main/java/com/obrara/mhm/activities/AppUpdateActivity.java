/*
 * Shows an app update prompt as a dialog, in a fullscreen window when the stored start screen is
 * the camera. onCreate reads the MHM preferences before it asks for the dialog, and onCreateDialog
 * builds it for id 8, with separate listeners for later, now and cancel.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;

public class AppUpdateActivity extends BaseActivity {
    final String logTag = AppUpdateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("MHM", MODE_PRIVATE);
        // A stored CAMERA_ACTIVITY makes this activity fullscreen; any other value, or none
        // (default MAIN_ACTIVITY), leaves the window normal.
        int startActivity = sp.getInt("START_ACTIVITY", Global.MAIN_ACTIVITY);
        if (startActivity == Global.CAMERA_ACTIVITY) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // app update dialog
        showDialog(8);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 8 must match the value passed to showDialog in onCreate. The platform keeps the
        // returned dialog per id and reuses it on later showDialog calls, and every other id falls
        // back to the default handling.
        switch (id) {
            case 8: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Later is the positive button and update now is the negative one; cancelling the
                // dialog goes to its own listener instead of to either button.
                dialog = builder.setTitle(R.string.app_update_title).setMessage(R.string.app_update_message).setPositiveButton(R.string.app_update_later, new AppUpdateDialogClickListener(this)).setNegativeButton(R.string.app_update_now, new MarketUpdateClickListener(this)).setOnCancelListener(new AppUpdateCancelListener(this)).create();
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
}
