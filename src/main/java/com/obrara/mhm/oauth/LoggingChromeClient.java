/*
 * Chrome client for the authorization web view that writes a debug log line for each JavaScript
 * dialog, progress change and title change, then passes the event to the default WebChromeClient
 * behaviour, so page handling is unchanged.
 */
package com.obrara.mhm.oauth;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obrara.mhm.log.Logger;

class LoggingChromeClient extends WebChromeClient {

	final OAuthAuthorizeWebActivity activity;

	LoggingChromeClient(OAuthAuthorizeWebActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Logger.debug(activity.tag, "onJsAlert : " + url);
		// Returning the superclass result keeps the platform's default alert handling; only the
		// page URL is logged, not the message text.
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		Logger.debug(activity.tag, "onJsConfirm : " + url);
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		Logger.debug(activity.tag, "onJsPrompt : " + url);
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The progress value is not included in the log line.
		Logger.debug(activity.tag, "onProgressChanged : ");
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		Logger.debug(activity.tag, "onReceivedTitle : " + title);
		super.onReceivedTitle(view, title);
	}
}
