package com.obrara.mhm.share.facebook;

/**
 * Hands the login page address and the login callback to the login view.
 */
public interface FbViewListener {
    void updateFbView(String url, LoginListener listener);
}
