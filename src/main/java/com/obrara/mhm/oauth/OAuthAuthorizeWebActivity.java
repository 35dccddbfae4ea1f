/*
 * Shows the provider's authorization page in a web view under a header bar whose back button
 * closes the screen. OAuthWebViewClient watches for the callback URL and sets this activity's
 * result with the verifier.
 */
package com.obrara.mhm.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.SpinnerHeaderListener;

public class OAuthAuthorizeWebActivity extends BaseActivity {

	final String tag = OAuthAuthorizeWebActivity.class.getSimpleName();

	String callbackUrl;
	private SpinnerHeaderView headerView;
	private SpinnerHeaderListener headerClickListener = new WebHeaderClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oauth_authorize_web_activity_layout);

		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(true);
		// History, cache and rendered content are cleared before loading, so the page starts
		// without an earlier session's state.
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearView();

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new OAuthWebViewClient(this));
		webView.setWebChromeClient(new LoggingChromeClient(this));

		Intent intent = getIntent();

		String url = intent.getStringExtra("OAuthUrl");
		callbackUrl = intent.getStringExtra("OAuthCallbackUrl");

		// Without an authorization URL the activity finishes; finish only schedules closing, so
		// the header setup below still runs.
		if (url == null) {
			finish();
		} else {
			webView.loadUrl(url);
		}

		headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		headerView.setClickListeners(false, true, true);
		headerView.setOnClickHeaderListener(headerClickListener);
		headerView.setVisibilityFunctionButton(View.INVISIBLE);

		final String targetName = intent.getStringExtra("TargetName");
		// The header title is replaced only when the target name is non-empty.
		if (targetName != null && targetName.length() != 0) {
			headerView.setCenterText(targetName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening a search UI on this screen.
		return false;
	}
}
