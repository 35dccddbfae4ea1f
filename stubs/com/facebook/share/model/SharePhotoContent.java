// Stand-in for the Facebook Android SDK's com.facebook.share.model.SharePhotoContent (facebook-share, no jar on the registry).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		photos = new ArrayList<SharePhoto>(builder.photos);
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null)
				photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
