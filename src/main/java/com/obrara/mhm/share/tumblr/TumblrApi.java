/*
 * Sends Tumblr authenticate and photo-post requests through the shared MHNetworkEngine and turns
 * the engine's string event codes back into one callback. Each request builds an MHNetworkProtocol
 * whose URL is RequestThread.baseUrl plus a path, tagged with a success code and a failure code.
 * The engine later calls mNetworkListener with one of those codes. The listener passes the code on
 * to the TumblrAPIListener given at construction.
 */
package com.obrara.mhm.share.tumblr;

import com.obrara.mhm.share.networkengine.MHNetworkEngine;
import com.obrara.mhm.share.networkengine.MHNetworkEngine.MHNetworkProtocol;
import com.obrara.mhm.share.networkengine.MHNetworkEventListener;
import com.obrara.mhm.http.RequestThread;
import com.obrara.mhm.share.engine.RequestParam;

import org.dom4j.Document;

public class TumblrApi {
	
	public static final String TUMBLR_AUTHRIZE_SUCCESS = "TUMBLR_AUTHRIZE_SUCCESS";
	public static final String TUMBLR_AUTHRIZE_FAIL = "TUMBLR_AUTHRIZE_FAIL";
	
	public static final String TUMBLR_UPLOAD_SUCCESS = "TUMBLR_UPLOAD_SUCCESS";
	public static final String TUMBLR_UPLOAD_FAIL = "TUMBLR_UPLOAD_FAIL";
	
	private static final String TUMBLR_API_AUTHENTICATE_URL = "/tumblr/api/authenticate";
	private static final String TUMBLR_API_WRITE_URL = "/tumblr/api/write";
	
	private TumblrAPIListener mListener;
	
	public TumblrApi(TumblrAPIListener listener) {
		mListener = listener;
	}
	
	public void reqAuthenticate(String email, String password) {
		MHNetworkProtocol protocol = new MHNetworkProtocol(
				RequestThread.baseUrl + TUMBLR_API_AUTHENTICATE_URL, 
				TUMBLR_AUTHRIZE_SUCCESS, 
				TUMBLR_AUTHRIZE_FAIL);
		// The authentication reply is parsed as XML, which is why the success branch of
		// mNetworkListener casts getResult() to a dom4j Document.
		protocol.setResultType(MHNetworkProtocol.RESULT_TYPE_XML);
		protocol.Param(new RequestParam("email", email));
		protocol.Param(new RequestParam("password", password));
		protocol.showResultLog(true, false);
        MHNetworkEngine.getInstance().request(protocol, mNetworkListener);
	}
	
	public void uploadImage(String email, String password, String content, int isPrivate, String tag, String imageFile){
		MHNetworkProtocol protocol = new MHNetworkProtocol(
				RequestThread.baseUrl + TUMBLR_API_WRITE_URL, 
				TUMBLR_UPLOAD_SUCCESS, 
				TUMBLR_UPLOAD_FAIL);
		// No result parsing is asked for here, but the upload-success branch still casts
		// getResult() to Document and passes whatever the engine returns.
		protocol.setResultType(MHNetworkProtocol.RESULT_TYPE_NONE);
		protocol.Param(new RequestParam("email", email));
		protocol.Param(new RequestParam("password", password));
		// Sent as the int it receives; the value is not checked or converted to a flag string.
		protocol.Param(new RequestParam("private", isPrivate));
		protocol.Param(new RequestParam("tags", tag));
		protocol.Param(new RequestParam("caption", content));
		protocol.Param(new RequestParam("type", "photo"));
		// Only this parameter carries the extra true flag, which sets the image path apart from
		// the plain text fields.
		protocol.Param(new RequestParam("data", imageFile, true));
		
		
		protocol.showResultLog(true, false);
        MHNetworkEngine.getInstance().request(protocol, mNetworkListener);
	}
	/**
	 * Both requests share this listener and tell their replies apart only by code. Codes are
	 * compared without regard to case, and any code other than the four constants is ignored.
	 * Failure codes always deliver a null Document. Each branch checks mListener for null, so a
	 * TumblrApi built with a null listener sends requests silently.
	 */
	private final MHNetworkEventListener mNetworkListener = new MHNetworkEventListener() {
        @Override
        public void onNetworkEvent(String code, int resultCode, MHNetworkProtocol protocol) {
        	if (code.equalsIgnoreCase(TUMBLR_AUTHRIZE_SUCCESS)) {
        		if(mListener != null){
        			mListener.reqComplete(TUMBLR_AUTHRIZE_SUCCESS, (Document) protocol.getResult());
        		}
        	} else if (code.equalsIgnoreCase(TUMBLR_AUTHRIZE_FAIL)) {
        		if(mListener != null){
        			mListener.reqComplete(TUMBLR_AUTHRIZE_FAIL, null);
        		}
        	}else if (code.equalsIgnoreCase(TUMBLR_UPLOAD_SUCCESS)) {
        		if(mListener != null){
        			mListener.reqComplete(TUMBLR_UPLOAD_SUCCESS, (Document) protocol.getResult());
        		}
        	} else if (code.equalsIgnoreCase(TUMBLR_UPLOAD_FAIL)) {
        		if(mListener != null){
        			mListener.reqComplete(TUMBLR_UPLOAD_FAIL, null);
        		}
        	}
        }
    };
    public interface TumblrAPIListener {
    	void reqComplete(String code, Document doc);
    }
}
