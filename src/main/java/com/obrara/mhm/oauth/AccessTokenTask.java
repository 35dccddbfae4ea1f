/*
 * Exchanges the authorization activity's request token and verifier for an access token on a
 * background thread. Back on the UI thread it broadcasts success with the consumer key, token and
 * secret, or failure with only the consumer key, and finishes the activity either way.
 */
package com.obrara.mhm.oauth;

import android.content.Intent;
import android.os.AsyncTask;

import com.obrara.mhm.log.Logger;

class AccessTokenTask extends AsyncTask<Void, Void, Boolean> {

	final OAuthAuthorizationActivity activity;

	AccessTokenTask(OAuthAuthorizationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean authorized = false;
		try {
			activity.provider.retrieveAccessToken(activity.consumer, activity.verifier);
			authorized = true;
		} catch (Exception e) {
			Logger.error(activity.tag, "Request access token is failure", e);
			authorized = false;
		}
		return authorized;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Any exception during the exchange yields false here, so the failure broadcast carries
		// only the consumer key.
		if (result) {
			activity.progressDialog.hide();

			Intent intent = new Intent("AuthorizationComplete");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("ConsumerKey", activity.consumerKey);
			intent.putExtra("AccessKey", activity.consumer.getToken());
			intent.putExtra("AccessSecret", activity.consumer.getTokenSecret());
			activity.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("AuthorizationFail");
			intent.putExtra("ConsumerKey", activity.consumerKey);
			activity.sendBroadcast(intent);
		}
		activity.finish();
	}
}
