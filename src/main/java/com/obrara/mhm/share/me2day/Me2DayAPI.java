/*
 * Sends me2day requests through the shared MHNetworkEngine and relays their outcome to one
 * Me2DayAPIListener. Each request is built with a success and a fail tag, and every request is
 * sent with the single mNetworkListener, which maps the tag it receives to a result type and
 * passes the JSON result only on success. cancelRequest hands the engine that same listener
 * object.
 */
package com.obrara.mhm.share.me2day;

import com.obrara.mhm.share.networkengine.MHNetworkEngine;
import com.obrara.mhm.share.networkengine.MHNetworkEngine.MHNetworkProtocol;
import com.obrara.mhm.share.networkengine.MHNetworkEventListener;
import com.obrara.mhm.http.RequestThread;
import com.obrara.mhm.share.engine.RequestParam;

import org.json.JSONObject;

/**
 * me2day requests over MHNetworkEngine (JSON replies). Results reach Me2DayAPIListener.reqComplete:
 * 1 upload done, 2 upload failed, 3 login page request failed, 4 login page URL (in "url").
 */
public class Me2DayAPI {
	public static final int ME2DAY_UPLOAD_SUCCESS = 1;
	public static final int ME2DAY_UPLOAD_FAIL = 2;
	public static final int ME2DAY_AUTH_FAIL = 3;
	public static final int ME2DAY_AUTH_URL = 4;

	private static final String AUTH_URL_STATE_SUCCESS = "Me2dayAuthUrlSuccess";
	private static final String AUTH_URL_STATE_FAIL = "Me2dayAuthUrlFail";
	private static final String UPLOAD_STATE_SUCCESS = "Me2dayUploadSuccess";
	private static final String UPLOAD_STATE_FAIL = "Me2dayUploadFail";

	private final String mUserKey;
	private final Me2DayAPIListener mListener;

	private final MHNetworkEventListener mNetworkListener = new MHNetworkEventListener() {
		@Override
		public void onNetworkEvent(String tag, int resultCode, MHNetworkProtocol request) {
			// With no listener set, results are dropped.
			if (mListener == null) {
				return;
			}
			// Tags are compared ignoring case; a tag matching none of the four is ignored.
			if (tag.equalsIgnoreCase(AUTH_URL_STATE_SUCCESS)) {
				// The cast relies on the JSON result type set on the request.
				mListener.reqComplete(ME2DAY_AUTH_URL, (JSONObject) request.getResult());
			} else if (tag.equalsIgnoreCase(AUTH_URL_STATE_FAIL)) {
				mListener.reqComplete(ME2DAY_AUTH_FAIL, null);
			} else if (tag.equalsIgnoreCase(UPLOAD_STATE_SUCCESS)) {
				mListener.reqComplete(ME2DAY_UPLOAD_SUCCESS, (JSONObject) request.getResult());
			} else if (tag.equalsIgnoreCase(UPLOAD_STATE_FAIL)) {
				mListener.reqComplete(ME2DAY_UPLOAD_FAIL, null);
			}
		}
	};

	public Me2DayAPI(String userKey, Me2DayAPIListener listener) {
		mUserKey = userKey;
		mListener = listener;
	}

	public interface Me2DayAPIListener {
		void reqComplete(int type, JSONObject result);
	}

	/**
	 * Every request here was sent with this one listener object, which is what the cancel call is
	 * given.
	 */
	public void cancelRequest() {
		MHNetworkEngine.getInstance().cancelRequest(mNetworkListener);
	}

	/** Asks for the login page; its URL comes back as type 4. */
	public void requestAT() {
		MHNetworkProtocol param = new MHNetworkProtocol(RequestThread.baseUrl + "/me2day/api/get_auth_url", AUTH_URL_STATE_SUCCESS, AUTH_URL_STATE_FAIL);
		param.setResultType(MHNetworkProtocol.RESULT_TYPE_JSON);
		// A missing user key is sent as an empty string rather than null.
		param.Param(new RequestParam("user_key", mUserKey == null ? "" : mUserKey));
		MHNetworkEngine.getInstance().request(param, mNetworkListener);
	}

	/**
	 * Sends the userKey argument, not the key given to the constructor; the file path goes as the
	 * attachment parameter.
	 */
	public void requestImageUpload(String userId, String userKey, String message, String tag, String filePath, boolean location) {
		MHNetworkProtocol param = new MHNetworkProtocol(RequestThread.baseUrl + "/me2day/api/create_post", UPLOAD_STATE_SUCCESS, UPLOAD_STATE_FAIL);
		param.setResultType(MHNetworkProtocol.RESULT_TYPE_JSON);
		param.Param(new RequestParam("user_id", userId));
		param.Param(new RequestParam("user_key", userKey));
		param.Param(new RequestParam("post_body", message));
		param.Param(new RequestParam("tags", tag));
		param.Param(new RequestParam("location", location));
		param.Param(new RequestParam("attachment", filePath, true));
		MHNetworkEngine.getInstance().request(param, mNetworkListener);
	}
}
