/*
 * Listens for the app's "<package>.import" broadcast that carries an image Uri. It sends
 * "<package>.finish" and then hands the Uri to the activity 100 ms later, through a runnable
 * posted on the camera button.
 */
package com.obrara.mhm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class ImageImportReceiver extends BroadcastReceiver {
	final MainEntryActivity activity;

	ImageImportReceiver(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action is compared without regard to case; other actions, and intents without an
		// "ImageUri" extra, are ignored.
		if (action.equalsIgnoreCase(this.activity.getPackageName() + ".import")) {
			Uri imageUri = (Uri) intent.getParcelableExtra("ImageUri");
			if (imageUri != null) {
				Intent finish = new Intent(this.activity.getPackageName() + ".finish");
				this.activity.sendBroadcast(finish);
				// Posting through a view puts handleImageUri on the UI thread, after the finish
				// broadcast has been sent.
				this.activity.cameraButton.postDelayed(new ImageImportRunnable(this, imageUri), 100);
			}
		}
	}
}
