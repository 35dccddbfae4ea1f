/*
 * Posts a photo, with the app name as status text, through one signed request to the Twitter
 * upload endpoint, using the OAuth consumer kept by ShareProvider. The request runs on the shared
 * NetworkEngine and its reply returns to onResponse, which shows a success toast for NERR_SUCCESS
 * and a failure toast for any other status. Login and token handling belong to the superclass;
 * uploadImage assumes tokens are already in place.
 */
package com.obrara.mhm.share.twitter;

import android.content.Context;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.share.ShareProvider;
import com.obrara.mhm.share.engine.NetworkEngine;
import com.obrara.mhm.share.engine.NetworkRequest;
import com.obrara.mhm.share.engine.RequestParam;
import com.obrara.mhm.share.engine.ResponseCallback;
import com.obrara.mhm.share.networkengine.MHNetworkError;
import com.obrara.mhm.view.ToastManager;

/**
 * Twitter 계정: OAuth 1.0a 로그인(ShareProvider)과 사진 올리기.
 */
public class TwitterAuth extends ShareProvider implements ResponseCallback {
	/** 서비스 주소: OAuth 단계와 올리기가 이 주소 아래의 경로를 쓴다. */
	public static String baseUrl = "https://api.twitter.com";

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String CALLBACK_URL = "http://app.example/callback/twitter";

	private final Context context;

	public TwitterAuth(Context context) {
		// The three OAuth endpoints are built from baseUrl when the object is created; later
		// changes to baseUrl reach only the upload URL, which is read on each call.
		super(context, CONSUMER_KEY, CONSUMER_SECRET, baseUrl + "/oauth/request_token", baseUrl + "/oauth/access_token",
				baseUrl + "/oauth/authorize", CALLBACK_URL);
		// context can only be stored after super returns, so the superclass constructor cannot see
		// it through this field.
		this.context = context;
	}

	public void uploadImage(String path) {
		NetworkRequest request = new NetworkRequest(baseUrl + "/1.1/statuses/update_with_media.json", "TwitterUploaded", "TwitterUploadFail");
		request.addParam(new RequestParam("status", context.getString(R.string.app_name)));
		// The image file goes under media[] with the RequestParam flag set, next to the plain
		// status text.
		request.addParam(new RequestParam("media[]", path, true));
		request.setConsumer(oauth.getConsumer());
		NetworkEngine.getInstance().execute(request, this);
	}

	@Override
	public void onResponse(String tag, int status, NetworkRequest request) {
		// The tag is not read; status alone picks the toast.
		ToastManager.show(context, status == MHNetworkError.NERR_SUCCESS ? R.string.popup_share_upload_success : R.string.popup_share_upload_fail, Toast.LENGTH_SHORT);
	}
}
