/*
 * Watches navigation in an FbView: a URL starting with the redirect prefix is stopped, turned into
 * a Bundle and reported to the login listener as success, cancel or error, and a load error also
 * hides the view; page start and finish go to the optional indicator listener.
 */
package com.obrara.mhm.share.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches the login page's redirect to fbconnect://success and hands its values (fragment and
 * query) to the login listener.
 */
class FbViewClient extends WebViewClient {
    final FbView fbView;

    FbViewClient(FbView fbView) {
        this.fbView = fbView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(Facebook.REDIRECT_URI)) {
            return false;
        }

        Bundle values = new Bundle();
        // Turns the fragment into query text so one parser reads both: "<redirect>#a=1" becomes
        // "<redirect>?a=1", while "<redirect>?x=2#a=1" becomes "<redirect>?x=2&a=1"; every '#' is
        // replaced.
        Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
        for (String name : uri.getQueryParameterNames()) {
            values.putString(name, uri.getQueryParameter(name));
        }

        fbView.setVisibility(View.GONE);
        String error = values.getString("error");
        // No error parameter counts as success, "access_denied" as a cancel, and any other error
        // value as a FacebookError.
        if (error == null) {
            fbView.loginListener.onAuthSuccess(values);
        } else if ("access_denied".equals(error)) {
            fbView.loginListener.onAuthCancel();
        } else {
            fbView.loginListener.onAuthFacebookError(new FacebookError(error));
        }
        // Returning true keeps the WebView from loading the redirect URL itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fbView.setVisibility(View.GONE);
        fbView.loginListener.onAuthDialogError(new DialogError(description));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (fbView.indicatorListener != null) {
            fbView.indicatorListener.onSuccess();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (fbView.indicatorListener != null) {
            fbView.indicatorListener.onFailure();
        }
    }
}
