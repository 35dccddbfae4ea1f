// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (facebook-share, no jar on the registry).
// Like the SDK's native share, it hands the content to the Facebook app; without that app nothing happens.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
	private ShareDialog() {
	}

	public static void show(Activity activity, SharePhotoContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setPackage("com.facebook.katana");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no Facebook app: the SDK shows nothing either
		}
	}
}
