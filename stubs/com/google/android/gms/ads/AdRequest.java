// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (no registry serves it).
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
