/*
 * Web view client for the authorization screen that logs each event it overrides and delegates it
 * to the default behaviour, while watching for the callback URL. When a URL containing the
 * callback URL appears in either onPageStarted or shouldOverrideUrlLoading, it reads the
 * oauth_verifier query parameter, stores it as the OAuthVerifier extra in a RESULT_OK result, and
 * finishes the activity. The progress dialog is shown while other pages load and hidden when they
 * finish.
 */
package com.obrara.mhm.oauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrara.mhm.log.Logger;

class OAuthWebViewClient extends WebViewClient {

	final OAuthAuthorizeWebActivity activity;

	OAuthWebViewClient(OAuthAuthorizeWebActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		Logger.debug(activity.tag, "onFormResubmission : " + dontResend + " " + resend);
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.debug(activity.tag, "WebView Load Resource : " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug(activity.tag, "onPageFinished : " + url);
		// Pairs with the show in onPageStarted for each non-callback page.
		activity.progressDialog.hide();
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.debug(activity.tag, "onPageStarted : " + url);

		// Matching is a substring test, so the callback URL followed by any query string, such as
		// callback?oauth_token=a&oauth_verifier=b, counts as a hit; no progress dialog is shown
		// for it.
		if (url.contains(activity.callbackUrl)) {
			try {
				Uri uri = Uri.parse(url);
				uri.getQueryParameter("oauth_verifier");
				String verifier = uri.getQueryParameter("oauth_verifier");
				// With no verifier the result is left unset, so the calling activity sees a non-OK
				// result and reports failure.
				if (verifier != null) {
					Logger.info(activity.tag, "oauth_verifier received");
					Intent intent = new Intent();
					intent.putExtra("OAuthVerifier", verifier);
					activity.setResult(Activity.RESULT_OK, intent);
				}
			} catch (Exception e) {
				Logger.error(activity.tag, "OAuthWebClient error", e);
			}

			// The activity closes on any callback URL, whether or not a verifier was found or
			// parsing threw.
			activity.finish();
		} else {
			activity.progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.debug(activity.tag, "WebView Error : " + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		Logger.debug(activity.tag, "onReceivedHttpAuthRequest");
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Logger.warn(activity.tag ,error.toString());
		// The default implementation cancels the load.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		Logger.debug(activity.tag, "onTooManyRedirects : " + continueMsg);
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		Logger.debug(activity.tag, "onUnhandledKeyEvent");
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(activity.tag, "Request URL : " + url);

		boolean result = false;
		// Callback handling matches onPageStarted. Returning true stops the web view from loading
		// the callback URL itself, while false lets other URLs load normally.
		if (url.contains(activity.callbackUrl)) {
			try {
				Uri uri = Uri.parse(url);
				uri.getQueryParameter("oauth_verifier");
				String verifier = uri.getQueryParameter("oauth_verifier");
				if (verifier != null) {
					Logger.info(activity.tag, "oauth_verifier received");
					Intent intent = new Intent();
					intent.putExtra("OAuthVerifier", verifier);
					activity.setResult(Activity.RESULT_OK, intent);
				}
			} catch (Exception e) {
				Logger.error(activity.tag, "OAuthWebClient error", e);
			}

			activity.finish();

			result = true;
		}

		return result;
	}

}
