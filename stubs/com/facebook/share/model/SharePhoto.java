// Stand-in for the Facebook Android SDK's com.facebook.share.model.SharePhoto (facebook-share, no jar on the registry).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
	private final Bitmap bitmap;

	private SharePhoto(Builder builder) {
		bitmap = builder.bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static final class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
