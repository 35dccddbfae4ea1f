/*
 * Tracks whether a Facebook token is stored, and starts or ends a login. The constructor reads the
 * token under the same preference key that FacebookUploadActivity writes. startLogin opens that
 * activity in login-only mode, and logout removes the key again.
 */
package com.obrara.mhm.share.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class FacebookSession {
    private Context context;
    private SharedPreferences prefs;

    private boolean loggedIn = false;

    public FacebookSession(Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String accessToken = prefs.getString("YOUR_FACEBOOK_APP_ID", "");
        // Only the presence of a stored value is checked here; no network call is made.
        if (TextUtils.isEmpty(accessToken) == false) {
            this.loggedIn = true;
        }
    }

    public void startLogin() {
        Intent intent = new Intent(context, FacebookUploadActivity.class);
        intent.putExtra("OnlyLogin", true);
        context.startActivity(intent);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
    
    public void clearContext() {
        context = null;
    }

    /**
     * SessionCleaner runs on the held context before the key removal is committed.
     */
    public void logout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("YOUR_FACEBOOK_APP_ID");
        SessionCleaner.clearSession(context);
        editor.commit();
    }
}
