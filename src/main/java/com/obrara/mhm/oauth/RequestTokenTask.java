/*
 * Fetches a request token in the background. Back on the UI thread, it either opens the web
 * authorization screen with request code 1 or reports failure through the activity.
 */
package com.obrara.mhm.oauth;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obrara.mhm.log.Logger;

class RequestTokenTask extends AsyncTask<Void, Void, String> {

	final OAuthAuthorizationActivity activity;

	RequestTokenTask(OAuthAuthorizationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = null;
		try {
			url = activity.provider.retrieveRequestToken(activity.consumer, activity.callbackUrl);
		} catch (Exception e) {
			Logger.error(activity.tag, "Request token is failure", e);
		}
		// Holds the authorization URL from the provider, or null when the request threw.
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		activity.progressDialog.hide();

		// A null or empty result, or an activity that is already destroyed, is treated as failure.
		if (!activity.destroyed && !TextUtils.isEmpty(result)) {
			Intent intent = new Intent(activity, OAuthAuthorizeWebActivity.class);
			intent.putExtra("OAuthUrl", result);
			intent.putExtra("OAuthCallbackUrl", activity.callbackUrl);
			intent.putExtra("TargetName", activity.targetName);

			activity.startActivityForResult(intent, 1);
		} else {
			activity.notifyAuthorizationFailed();
		}
	}
}
