package com.obrara.mhm.share.facebook;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Wipes the web session (cookies) the login pages left, so the next login asks again.
 */
class SessionCleaner {
    static void clearSession(Context context) {
        // This makes sure the sync manager exists even when init was never called.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }
}
