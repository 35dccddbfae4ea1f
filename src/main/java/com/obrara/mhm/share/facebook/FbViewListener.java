package com.obrara.mhm.share.facebook;

/**
 * Hands a session token and login callback to the login view.
 */
public interface FbViewListener {
    void updateFbView(String token, LoginListener listener);
}
