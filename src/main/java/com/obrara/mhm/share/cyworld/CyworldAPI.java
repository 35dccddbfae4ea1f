/*
 * Sends three Cyworld REST calls as OAuth-signed requests through the shared MHNetworkEngine:
 * fetch the folder list, upload a photo, and register a photo item. Each request method builds an
 * MHNetworkProtocol from RequestThread.baseUrl plus a path, a success tag and a fail tag, and asks
 * for an XML result. Every request reports to the single mNetworkListener, which maps the tag to a
 * numeric code. It then forwards that code to the CyworldAPIListener given at construction, with
 * the result Document on success and null otherwise. cancelRequest hands the engine that same
 * listener object.
 */
package com.obrara.mhm.share.cyworld;

import com.obrara.mhm.share.networkengine.MHNetworkEngine;
import com.obrara.mhm.share.networkengine.MHNetworkEngine.MHNetworkProtocol;
import com.obrara.mhm.share.networkengine.MHNetworkError;
import com.obrara.mhm.share.networkengine.MHNetworkEventListener;
import com.obrara.mhm.http.RequestThread;
import com.obrara.mhm.share.engine.RequestParam;

import oauth.signpost.OAuthConsumer;

import org.dom4j.Document;

public class CyworldAPI {
    private static final String TAG = CyworldAPI.class.getSimpleName();

	/**
	 * These paths are relative and are joined to RequestThread.baseUrl inside each request method.
	 * Only the registration call uses the RestApiSSL path.
	 */
	private static final String CYWORLD_CY_PHOTO_REST_API_URL				= "/cyworld/OApi/CyPhotoRestApi/V1";
	private static final String CYWORLD_RETRIEVE_FOLDER_LIST_URL			= "/cyworld/OApi/RestApi/CY/200110/xml_RetrieveFolderList/v1";
	private static final String CYWORLD_XML_REGISTER_PHOTO_ITEM_URL			= "/cyworld/OApi/RestApiSSL/CY/200110/xml_RegisterPhotoItem/v1";
	// OAuth 1.0a log-in (under the same base URL); the callback is caught by the OAuth web screen
	static final String CYWORLD_REQUEST_TOKEN_URL							= "/cyworld/oauth/request_token";
	static final String CYWORLD_ACCESS_TOKEN_URL							= "/cyworld/oauth/access_token";
	static final String CYWORLD_AUTHORIZE_URL								= "/cyworld/oauth/authorize";
	static final String CYWORLD_CALLBACK_URL								= "http://app.example/callback/cyworld";
	
	/**
	 * Codes passed to CyworldAPIListener.reqComplete. Codes 1, 3 and 5 come with a Document; every
	 * other code comes with null.
	 */
	public static final int CYWORLD_FOLDER_LIST_DOWNLOAD_SUCCESS			= 1;
	public static final int CYWORLD_FOLDER_LIST_DOWNLOAD_FAIL				= 2;
	public static final int CYWORLD_PHOTO_UPLOAD_SUCCESS					= 3;
	public static final int CYWORLD_PHOTO_UPLOAD_FAIL						= 4;
	public static final int CYWORLD_REGISTER_PHOTO_ITEM_SUCCESS				= 5;
	public static final int CYWORLD_REGISTER_PHOTO_ITEM_FAIL				= 6;
	public static final int CYWORLD_BAD_OAUTH_KEY							= 7;
	
	/**
	 * Each request gets a success tag and a fail tag from these pairs. The listener compares tags
	 * without regard to case, so all six must stay distinct ignoring case.
	 */
	private static final String FOLDER_LIST_DOWNLOAD_STATE_SUCCESS			= "FolderListDownloadSuccess";
	private static final String FOLDER_LIST_DOWNLOAD_STATE_FAIL				= "FolderListDownloadFail";
	private static final String IMAGE_UPLOAD_STATE_SUCCESS					= "ImageUploadStateSuccess";
	private static final String IMAGE_UPLOAD_STATE_FAIL						= "ImageUploadStateFail";
	private static final String REGITER_PHOTO_ITEM_STATE_SUCCESS			= "RegisterPhotoItemSuccess";
	private static final String REGITER_PHOTO_ITEM_STATE_FAIL				= "RegisterPhotoItemFail";
	
	private CyworldAPIListener mListener;

	private OAuthConsumer mConsumer;
	
	/**
	 * A single listener serves all three request types. The tag alone decides which result code is
	 * reported.
	 */
	private final MHNetworkEventListener mNetworkListener = new MHNetworkEventListener() {
		@Override
		public void onNetworkEvent(final String tag, final int resultCode, final MHNetworkProtocol request) {
			// a bad request here means the OAuth key was rejected
			if (resultCode == MHNetworkError.NERR_BAD_REQUEST) {
				// This check runs before any tag is examined. A bad request from any of the three
				// calls is therefore reported only as CYWORLD_BAD_OAUTH_KEY, with a null document.
				if (mListener != null) {
					mListener.reqComplete(CYWORLD_BAD_OAUTH_KEY, null);
				}
			} else {
				// Success branches cast request.getResult() to a dom4j Document, which relies on
				// every request setting RESULT_TYPE_XML. A tag that matches none of the six
				// constants produces no callback.
				if (tag.equalsIgnoreCase(FOLDER_LIST_DOWNLOAD_STATE_SUCCESS)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_FOLDER_LIST_DOWNLOAD_SUCCESS, (Document) request.getResult());
					}
				} else if (tag.equalsIgnoreCase(FOLDER_LIST_DOWNLOAD_STATE_FAIL)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_FOLDER_LIST_DOWNLOAD_FAIL, null);
					}
				} else if (tag.equalsIgnoreCase(IMAGE_UPLOAD_STATE_SUCCESS)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_PHOTO_UPLOAD_SUCCESS, (Document) request.getResult());
					}
				} else if (tag.equalsIgnoreCase(IMAGE_UPLOAD_STATE_FAIL)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_PHOTO_UPLOAD_FAIL, null);
					}
				} else if (tag.equalsIgnoreCase(REGITER_PHOTO_ITEM_STATE_SUCCESS)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_REGISTER_PHOTO_ITEM_SUCCESS, (Document) request.getResult());
					}
				} else if (tag.equalsIgnoreCase(REGITER_PHOTO_ITEM_STATE_FAIL)) {
					if (mListener != null) {
						mListener.reqComplete(CYWORLD_REGISTER_PHOTO_ITEM_FAIL, null);
					}
				}
			}
		}
		
	};
	
	/**
	 * The consumer signs every request this object sends. A null listener is allowed, and results
	 * are then dropped, because each branch checks mListener first.
	 */
	public CyworldAPI(final OAuthConsumer consumer, final CyworldAPIListener l) {
		mConsumer = consumer;

		mListener = l;
	}
	
	public interface CyworldAPIListener {
		void reqComplete(int result, Document doc);
	}
	
	public void cancelRequest() {
		// Cancellation is keyed by mNetworkListener, the object that every request from this class
		// passes to the engine.
		MHNetworkEngine.getInstance().cancelRequest(mNetworkListener);
	}
	
	public void getRetrieveFolderList() {
		MHNetworkProtocol param = new MHNetworkProtocol(RequestThread.baseUrl + CYWORLD_RETRIEVE_FOLDER_LIST_URL, FOLDER_LIST_DOWNLOAD_STATE_SUCCESS, FOLDER_LIST_DOWNLOAD_STATE_FAIL);
		
		param.setOAuthConsumer(mConsumer);
		param.setResultType(MHNetworkProtocol.RESULT_TYPE_XML);
		
		// Restricts the folder list to the photo menu. The reply arrives with the folder-list
		// success or fail tag.
		param.Param(new RequestParam("menuType", "photo"));
		
		MHNetworkEngine.getInstance().request(param, mNetworkListener);
	}
	
	public void uploadImage(final String imagePath) {
		MHNetworkProtocol param = new MHNetworkProtocol(RequestThread.baseUrl + CYWORLD_CY_PHOTO_REST_API_URL, IMAGE_UPLOAD_STATE_SUCCESS, IMAGE_UPLOAD_STATE_FAIL);
		
		param.setOAuthConsumer(mConsumer);
		param.setResultType(MHNetworkProtocol.RESULT_TYPE_XML);
		
		// The image path is added with the three-argument RequestParam constructor, unlike the
		// plain name/value fields in the other calls.
		param.Param(new RequestParam("file", imagePath, true));
		param.showResultLog(true, false);
		
		MHNetworkEngine.getInstance().request(param, mNetworkListener);
	}
	
	/**
	 * The two booleans go through the boolean overload of RequestParam.
	 */
	public void registPhotoItem(final String folderNo, final String title, final String content, 
									final String itemOpen, final String photoUrls,
									final boolean isScrapOpen, final boolean isSearchOpen) {
		// Sends the seven arguments as separate parameters. The reply arrives under the
		// register-photo-item tags.
		MHNetworkProtocol param = new MHNetworkProtocol(RequestThread.baseUrl + CYWORLD_XML_REGISTER_PHOTO_ITEM_URL, REGITER_PHOTO_ITEM_STATE_SUCCESS, REGITER_PHOTO_ITEM_STATE_FAIL);
		
		param.setOAuthConsumer(mConsumer);
		param.setResultType(MHNetworkProtocol.RESULT_TYPE_XML);

		param.Param(new RequestParam("folderNo", folderNo));
		param.Param(new RequestParam("title", title));
		param.Param(new RequestParam("content", content));
		param.Param(new RequestParam("itemOpen", itemOpen));
		param.Param(new RequestParam("photoUrls", photoUrls));
		
		param.Param(new RequestParam("isScrapOpen", isScrapOpen));
		param.Param(new RequestParam("isSearchOpen", isSearchOpen));
		
		param.showResultLog(true, false);
		
		MHNetworkEngine.getInstance().request(param, mNetworkListener);
	}
}
