/*
 * Receives a shared image URI in the EXTRA_STREAM extra and starts the app's launcher activity in
 * a new task, with the URI as "ImageUri". When a running task whose base activity belongs to this
 * package is found, it also sends a broadcast with the action package name + ".import" that
 * carries the same URI. A missing or unreadable URI shows a toast, and every path ends with
 * finish().
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.view.ToastManager;

import java.util.Iterator;
import java.util.List;

public class LauncherActivity extends Activity {

    private final String TAG = LauncherActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent recvIntent = getIntent();
        Uri imageUri = null;

        try{
            // Reading or casting the extra can throw for an unexpected payload; that case is
            // logged, shown as a toast and ends the activity.
            imageUri = (Uri)(recvIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        }catch(Exception e){
            Logger.warn(TAG, getString(R.string.can_not_parse_this_format));
            ToastManager.show(getApplicationContext(), R.string.can_not_parse_this_format, Toast.LENGTH_LONG);
            finish();
            return;
        }

        if (imageUri != null){
            ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            // Scans the running tasks for one whose base activity is in this package, stopping at
            // the first match.
            List<RunningTaskInfo> taskList = manager.getRunningTasks(Integer.MAX_VALUE);

            String PACKAGE_NAME = getPackageName();
            ComponentName baseActivity;
            boolean appRunning = false;
            Iterator<RunningTaskInfo> it = taskList.iterator();
            while(it.hasNext()){
                RunningTaskInfo item = it.next();
                baseActivity = item.baseActivity;
                Logger.debug(TAG, baseActivity.getPackageName());
                if(baseActivity.getPackageName().equalsIgnoreCase(PACKAGE_NAME)){
                    appRunning = true;
                    break;
                }
            }

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces any flags already on the launch intent with FLAG_ACTIVITY_NEW_TASK
            // alone.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("ImageUri", imageUri);
            startActivity(launchIntent);

            if(!appRunning){
                Logger.debug(TAG, "!!!!!!!!!!!!!!!!!!!!!!");;
            }else{
                Logger.debug(TAG, "Magic hour is running");
                // This broadcast goes out in addition to the launch intent above, for a receiver
                // registered for the ".import" action.
                Intent importIntent = new Intent(getPackageName() + ".import");
                importIntent.putExtra("ImageUri", imageUri);
                sendBroadcast(importIntent);
            }

            finish();
            return;
        }else{
            ToastManager.show(getApplicationContext(), R.string.can_not_parse_this_format, Toast.LENGTH_LONG);
            finish();
            return;
        }
    }
}
