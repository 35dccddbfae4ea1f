/*
 * Wraps an OAuthSession for Flickr login and uses that session's signing consumer to post a photo.
 * The constructor builds the session from baseUrl and registers this helper as its callback, so
 * login success or failure reaches onAuthorized or onAuthFailed and is passed on to the
 * AuthCallback as 1 or 0. startUpload hands one signed request to the shared NetworkEngine, and
 * the reply comes back to onResponse, which only shows a success or failure toast. Callers should
 * check isAuthorized before startUpload, since startUpload signs with whatever tokens the session
 * holds.
 */
package com.obrara.mhm.share.flickr;

import android.content.Context;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.oauth.OAuthCallback;
import com.obrara.mhm.oauth.OAuthSession;
import com.obrara.mhm.share.engine.NetworkEngine;
import com.obrara.mhm.share.engine.NetworkRequest;
import com.obrara.mhm.share.engine.RequestParam;
import com.obrara.mhm.share.engine.ResponseCallback;
import com.obrara.mhm.share.networkengine.MHNetworkError;
import com.obrara.mhm.view.ToastManager;

/**
 * Flickr 계정: OAuth 1.0a 로그인(OAuthSession)과 사진 올리기. 로그인 결과는 AuthCallback 으로 알린다.
 */
public class FlickrAuthHelper implements OAuthCallback, ResponseCallback {
	/** 서비스 주소: OAuth 단계와 올리기가 이 주소 아래의 경로를 쓴다. */
	public static String baseUrl = "https://www.flickr.com";

	private static final String CONSUMER_KEY = "YOUR_FLICKR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_FLICKR_CONSUMER_SECRET";
	private static final String CALLBACK_URL = "http://app.example/callback/flickr";

	private final Context context;
	private final OAuthSession session;
	private AuthCallback callback;

	public FlickrAuthHelper(Context context) {
		this.context = context;
		// baseUrl is read once here, so changing it later does not move this session's OAuth
		// endpoints; the upload URL in startUpload reads it on every call.
		session = new OAuthSession(context, CONSUMER_KEY, CONSUMER_SECRET, baseUrl + "/services/oauth/request_token",
				baseUrl + "/services/oauth/access_token", baseUrl + "/services/oauth/authorize", CALLBACK_URL);
		// This registration is what routes login results into onAuthorized and onAuthFailed;
		// without it the AuthCallback would never hear of a result.
		session.setCallback(this);
	}

	public void startAuthorization() {
		// Starts the OAuth flow; the outcome arrives later through onAuthorized or onAuthFailed,
		// not as a return value.
		session.authorize(context.getString(R.string.share_flickr));
	}

	/**
	 * Both result handlers check for null, so a missing callback means login results go unreported
	 * rather than throwing.
	 */
	public void setCallback(AuthCallback callback) {
		this.callback = callback;
	}

	public boolean isAuthorized() {
		return session.isAuthorized();
	}

	public void clearAuthorization() {
		session.clearTokens();
	}

	public void release() {
		session.release();
	}

	public void startUpload(String path) {
		// The engine is given a success tag and a failure tag, but onResponse decides by status
		// alone.
		NetworkRequest request = new NetworkRequest(baseUrl + "/services/upload/", "FlickrUploaded", "FlickrUploadFail");
		request.addParam(new RequestParam("title", context.getString(R.string.app_name)));
		request.addParam(new RequestParam("photo", path, true));
		// Signing uses the session's consumer, so the request carries the tokens the session holds
		// at this moment.
		request.setConsumer(session.getConsumer());
		request.responseType = 1;
		NetworkEngine.getInstance().execute(request, this);
	}

	@Override
	public void onAuthorized(OAuthSession p_session, String consumerKeyPref) {
		// 1 reports success to the AuthCallback; onAuthFailed sends 0.
		if (callback != null)
			callback.onAuthResult(1);
	}

	@Override
	public void onAuthFailed(OAuthSession p_session, String consumerKeyPref) {
		if (callback != null)
			callback.onAuthResult(0);
	}

	@Override
	public void onResponse(String tag, int status, NetworkRequest request) {
		// Any status other than NERR_SUCCESS, under either tag, shows the failure toast.
		ToastManager.show(context, status == MHNetworkError.NERR_SUCCESS ? R.string.popup_share_upload_success : R.string.popup_share_upload_fail, Toast.LENGTH_SHORT);
	}
}
