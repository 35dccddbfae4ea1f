/*
 * Runs on the UI thread after GCM registration and sends the new registration id and the app
 * version name to the server.
 */
package com.obrara.mhm;

import com.obrara.mhm.utilities.AppVersionUtil;

class GcmRegisterCompleteRunnable implements Runnable {

	final GcmRegisterTask task;

	GcmRegisterCompleteRunnable(GcmRegisterTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		GcmRegistrar.registerWithServer(this.task.activity.registrationListener, this.task.activity.registrationHandler,
				this.task.activity.registrationId, AppVersionUtil.getVersionName(this.task.activity.getApplicationContext()));
	}
}
