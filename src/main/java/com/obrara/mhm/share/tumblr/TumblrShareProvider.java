/*
 * Posts a photo to the first blog of the signed-in Tumblr account and caches that blog's name in
 * the MHM shared preferences. uploadImage reads the cached name; when there is none it keeps the
 * path in pendingPath and asks for user info first. onResponse then stores the first blog's name
 * and calls uploadImage again, which now finds the name and posts. Both requests are signed with
 * the inherited oauth consumer and come back to the same onResponse, told apart by tag.
 */
package com.obrara.mhm.share.tumblr;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.share.ShareProvider;
import com.obrara.mhm.share.engine.NetworkEngine;
import com.obrara.mhm.share.engine.NetworkRequest;
import com.obrara.mhm.share.engine.RequestParam;
import com.obrara.mhm.share.engine.ResponseCallback;
import com.obrara.mhm.share.networkengine.MHNetworkError;
import com.obrara.mhm.view.ToastManager;

import org.json.JSONObject;

/**
 * Tumblr 계정: OAuth 1.0a 로그인(ShareProvider)과 사진 올리기. 올릴 블로그는 계정의 첫 블로그이며
 * "MHM" 의 PREFERENCE_KEY_TUMBLR_CURRENT_BLOG_TITLE 에 기억한다.
 */
public class TumblrShareProvider extends ShareProvider implements ResponseCallback {
	/** 서비스 주소: OAuth 단계와 API 가 이 주소 아래의 경로를 쓴다. */
	public static String baseUrl = "https://www.tumblr.com";

	private static final String CONSUMER_KEY = "YOUR_TUMBLR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";
	private static final String CALLBACK_URL = "http://app.example/callback/tumblr";
	private static final String BLOG_KEY = "PREFERENCE_KEY_TUMBLR_CURRENT_BLOG_TITLE";

	private final Context context;
	/**
	 * Holds the path between the user-info request and its reply; a second uploadImage before that
	 * reply overwrites it, so only the last path is posted.
	 */
	private String pendingPath;

	public TumblrShareProvider(Context context) {
		super(context, CONSUMER_KEY, CONSUMER_SECRET, baseUrl + "/oauth/request_token", baseUrl + "/oauth/access_token",
				baseUrl + "/oauth/authorize", CALLBACK_URL);
		this.context = context;
	}

	public void uploadImage(String path) {
		// null here means no blog was stored yet, which sends this upload through the user-info
		// step first.
		String blog = context.getSharedPreferences("MHM", Context.MODE_PRIVATE).getString(BLOG_KEY, null);
		if (blog == null) {
			// 블로그 이름을 먼저 받은 뒤 올린다
			pendingPath = path;
			NetworkRequest request = new NetworkRequest(baseUrl + "/v2/user/info", "TumblrUserInfo", "TumblrUploadFail");
			// method is set to 1 only on the user-info request; the post request below keeps the
			// default.
			request.method = 1;
			request.setConsumer(oauth.getConsumer());
			NetworkEngine.getInstance().execute(request, this);
			return;
		}

		// The stored blog name goes into the URL path as it is.
		NetworkRequest request = new NetworkRequest(baseUrl + "/v2/blog/" + blog + "/post", "TumblrUploaded", "TumblrUploadFail");
		request.addParam(new RequestParam("type", "photo"));
		request.addParam(new RequestParam("data", path, true));
		request.setConsumer(oauth.getConsumer());
		NetworkEngine.getInstance().execute(request, this);
	}

	@Override
	public void onResponse(String tag, int status, NetworkRequest request) {
		// Only a successful user-info reply enters here; a failed one falls through to the failure
		// toast, and post replies go straight to the toast.
		if (status == MHNetworkError.NERR_SUCCESS && "TumblrUserInfo".equals(tag)) {
			String blog = null;
			try {
				JSONObject user = ((JSONObject) request.getData()).getJSONObject("response").getJSONObject("user");
				// Takes blogs[0]; a reply with no blogs or without these fields throws, which
				// leaves blog null.
				blog = user.getJSONArray("blogs").getJSONObject(0).getString("name");
			} catch (Exception e) {
				// 블로그가 없으면 올리지 않는다
			}
			if (blog != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("MHM", Context.MODE_PRIVATE).edit();
				editor.putString(BLOG_KEY, blog);
				// Once stored, the name makes the uploadImage call below skip the user-info step
				// and post directly.
				editor.commit();
				uploadImage(pendingPath);
				// No toast yet: the post that follows reports its own result through this same
				// method.
				return;
			}
			// A successful reply without a usable blog becomes a failure, so the user sees the
			// failure toast instead of success.
			status = MHNetworkError.NERR_REQUEST_FAIL;
		}
		ToastManager.show(context, status == MHNetworkError.NERR_SUCCESS ? R.string.popup_share_upload_success : R.string.popup_share_upload_fail, Toast.LENGTH_SHORT);
	}
}
