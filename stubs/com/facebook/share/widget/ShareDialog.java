// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (facebook-share, no jar on the registry).
// Like the SDK's native share, it hands the content to the Facebook app; without that app nothing happens.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareDialog {
	private ShareDialog() {
	}

	public static void show(Activity activity, SharePhotoContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setPackage("com.facebook.katana");
		// The photo goes with it as a JPEG in the app's cache that the Facebook app may read.
		Bitmap photo = content.getPhotos().isEmpty() ? null : content.getPhotos().get(0).getBitmap();
		if (photo != null) {
			File file = new File(activity.getCacheDir(), "facebook_share.jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
				file.setReadable(true, false);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} catch (IOException e) {
				// the Facebook app opens without the photo
			}
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no Facebook app: the SDK shows nothing either
		}
	}
}
