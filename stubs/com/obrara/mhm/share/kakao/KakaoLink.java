// Stand-in for the KakaoTalk link SDK (vendor code no registry serves): builds no link and
// reports KakaoTalk as not installed.
package com.obrara.mhm.share.kakao;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {

	public boolean isAvailable() {
		return false;
	}

	public Intent getIntent() {
		return null;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setClientToken(String token) {
			return this;
		}

		public KakaoLink build() {
			return new KakaoLink();
		}
	}

	public static class BuilderV2_1 {
		public BuilderV2_1(Context context) {
		}

		public BuilderV2_1 setAppId(String appId) {
			return this;
		}

		public BuilderV2_1 setAppName(String appName) {
			return this;
		}

		public BuilderV2_1 setAppVersion(String appVersion) {
			return this;
		}

		public BuilderV2_1 setEncoding(String encoding) {
			return this;
		}

		public BuilderV2_1 setClientToken(String token) {
			return this;
		}

		public BuilderV2_1 setObjectData(String path, String mimeType) {
			return this;
		}

		public KakaoLink build() {
			return new KakaoLink();
		}
	}
}
