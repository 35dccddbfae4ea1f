/*
 * Listens for broadcasts that end an OAuth authorization and applies the result to the session it
 * was built for. On success it builds a signing consumer from the received access token and
 * secret, saves them, marks the session authorized and notifies the callback. On failure it only
 * notifies. Either outcome unregisters the receiver, so one registration handles one result.
 */
package com.obrara.mhm.oauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrara.mhm.log.Logger;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

class OAuthReceiver extends BroadcastReceiver {
	
	final OAuthSession session;
	
	OAuthReceiver(OAuthSession p_session) {
		session = p_session;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String consumerKey = intent.getStringExtra("ConsumerKey");
		
		// Broadcasts carrying another consumer key are ignored and leave the receiver registered.
		if (!consumerKey.equals(session.consumerKeyPref))
			return;
		
		if (intent.getAction().equals("AuthorizationComplete")) {
			String token = intent.getStringExtra("AccessKey");
			String secret = intent.getStringExtra("AccessSecret");
			
			session.consumer = new CommonsHttpOAuthConsumer(session.consumerKeyPref, session.consumerSecretPref);
			session.consumer.setTokenWithSecret(token, secret);
			
			Logger.debug(session.TAG, "Token received");
			
			session.saveTokens(token, secret);
			session.context.unregisterReceiver(this);
			session.authorized = true;
			
			if (session.callback != null)
				session.callback.onAuthorized(session, session.consumerKeyPref);
			
		} else if (intent.getAction().equals("AuthorizationFail")) {
			session.context.unregisterReceiver(this);
			
			if (session.callback != null)
				session.callback.onAuthFailed(session, session.consumerKeyPref);
		}
	}

}
