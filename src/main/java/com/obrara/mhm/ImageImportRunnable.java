/*
 * Passes the imported image Uri to the activity's handleImageUri when run on the UI thread.
 */
package com.obrara.mhm;

import android.net.Uri;

class ImageImportRunnable implements Runnable {

	final ImageImportReceiver receiver;
	final Uri uri;

	ImageImportRunnable(ImageImportReceiver receiver, Uri uri) {
		this.receiver = receiver;
		this.uri = uri;
	}

	@Override
	public void run() {
		receiver.activity.handleImageUri(this.uri);
	}
}
