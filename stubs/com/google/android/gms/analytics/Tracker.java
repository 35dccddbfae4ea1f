// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (no registry serves it).
// It keeps the screen name and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
	}
}
