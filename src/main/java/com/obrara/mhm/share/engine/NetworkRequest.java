/*
 * Holds one request's settings, parameters, headers and OAuth consumer, plus the status code and
 * result stored after the response. Parameters go into a list for POST or into the body text
 * otherwise.
 */
package com.obrara.mhm.share.engine;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;

import org.apache.http.Header;

/**
 * 네트워크 요청 Request 중 테이터 부분
 * 
 * @param successTag Request에 대한 Response 수신 시 성공 Tag
 * @param failureTag Request에 대한 Response 수신 시 실패 Tag
 */
public class NetworkRequest {	
	// customizing options
	// 1: GET, 2: POST
	public int method = 2;
	public boolean multipart = false;
	public boolean encrypted = false;
	public boolean hasFile = false;
	public String url;
	// 1: XML, 2: JSON, 3: 기타
	public int responseType = 2;

	// Request response data
	private int statusCode;
	private Object result;
	public Object data;
	
	StringBuilder body = new StringBuilder();
	List<RequestParam> params = new ArrayList<RequestParam>();
	List<Header> headers = new ArrayList<Header>();
	public String successTag;
	public String failureTag;
	public OAuthConsumer consumer;
	

	public NetworkRequest(String p_url, String p_successTag, String p_failureTag) {
		url = p_url;
		successTag = p_successTag;
		failureTag = p_failureTag;
	}

	public Object getData() {
		return data;
	}
	
	public void setResponseType(int type) {
		responseType = type;
	}

	public void setResult(int p_statusCode, Object p_response) {
		statusCode = p_statusCode;
		result = p_response;
	}
	
	/**
	 * Each param is routed by the method at the time of the call, so method must be set before
	 * adding params. With method 2, a param whose isExplicitString() is true also sets hasFile.
	 * With any other method, toParam() text is appended to body with no separator added here, so
	 * two params are joined directly.
	 */
	public void addParam(RequestParam param) {
		if (method == 2){
			params.add(param);
			
			if (param.isExplicitString())
				hasFile = true;
		}
		else{
			body.append(param.toParam());
		}
	}
	
	public void setConsumer(OAuthConsumer p_consumer) {
		consumer = p_consumer;
	}
	
	public void addHeader(Header p_header) {
		headers.add(p_header);
	}
	
	public void setMultipartOptions(boolean _multipart, boolean _encrypted) {
		multipart = _multipart;
		encrypted = _encrypted;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public Object getResult() {
		return result;
	}
}
