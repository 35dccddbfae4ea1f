/*
 * Web view for a login page: updateFbView stores the login listener, shows the view and loads the
 * URL, and the FbViewClient built here reads both listener fields as pages load.
 */
package com.obrara.mhm.share.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Login view of the upload screen: shows the login page and reports its outcome.
 */
public class FbView extends WebView {
    FacebookResultListener indicatorListener;
    LoginListener loginListener;

    public FbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new FbViewClient(this));
    }

    public void setIndicatorListener(FacebookResultListener listener) {
        indicatorListener = listener;
    }

    public void updateFbView(String url, LoginListener listener) {
        // Stored before loading, so the client finds it when the redirect or an error arrives.
        loginListener = listener;
        setVisibility(View.VISIBLE);
        loadUrl(url);
    }
}
