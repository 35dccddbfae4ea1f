/*
 * Registers the device with GCM off the UI thread, then starts server registration and stores the
 * id locally. It creates the activity's gcm client only when it is missing. It installs a fresh
 * ResultParser as registrationHandler before posting GcmRegisterCompleteRunnable, so the auth
 * request fills the same parser that AuthStateListener later reads. The status message is logged
 * in onPostExecute.
 */
package com.obrara.mhm;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.parser.ResultParser;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	final MainEntryActivity activity;

	GcmRegisterTask(MainEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			if (this.activity.gcm == null) {
				this.activity.gcm = GoogleCloudMessaging.getInstance(this.activity.getApplicationContext());
			}
			// The register call blocks on the network, which is why it runs in doInBackground.
			this.activity.registrationId = this.activity.gcm.register("YOUR_GCM_SENDER_ID");
			msg = "Device registered, registration ID=" + this.activity.registrationId;

			this.activity.registrationHandler = new ResultParser();
			this.activity.runOnUiThread(new GcmRegisterCompleteRunnable(this));
			// The id is stored only after registration succeeds; an IOException skips both the
			// server call and the store.
			GcmRegistrar.storeRegistrationId(this.activity.getApplicationContext(), this.activity.registrationId);
		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	protected void onRegistrationResult(String msg) {
		Logger.debug(this.activity.tag, msg);
	}

	@Override
	protected void onPostExecute(String msg) {
		onRegistrationResult(msg);
	}
}
