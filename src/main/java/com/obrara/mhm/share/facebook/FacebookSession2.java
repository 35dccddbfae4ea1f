package com.obrara.mhm.share.facebook;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * Web session of the share logins: init before a login page opens, onLogout after an account is
 * disconnected.
 */
public class FacebookSession2 {
    public static void init(Context context) {
        // createInstance returns the existing instance on later calls, so init may run before
        // every login.
        CookieSyncManager.createInstance(context);
    }

    public static void onLogout(Context context) {
        SessionCleaner.clearSession(context);
    }
}
