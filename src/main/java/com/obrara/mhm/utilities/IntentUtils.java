package com.obrara.mhm.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links: a scheme-less link is the id of an app on the store.
 */
public class IntentUtils {

	private IntentUtils() {
	}

	/** Whether an installed store app opens market:// links. */
	public static boolean isMarketAvailable(Context context) {
		return getMarketIntent(context.getPackageName()).resolveActivity(context.getPackageManager()) != null;
	}

	/** No other store client is known to this build. */
	public static boolean isAltMarketAvailable(Context context) {
		return false;
	}

	public static Intent getMarketIntent(String appId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
	}
}
