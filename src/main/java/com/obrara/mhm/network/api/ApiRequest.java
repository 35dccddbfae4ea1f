/*
 * Shared send step for the API classes. execute adds a "device" parameter carrying the Android SDK
 * level unless the builder's mode is 1, then passes the error listener to
 * RequestManager.cancelRequests, sets a 20000 timeout and runs the builder with the given listener
 * and parser.
 */
package com.obrara.mhm.network.api;

import android.os.Build;

import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.JsonResponseParser;
import com.obrara.mhm.http.Param;
import com.obrara.mhm.http.RequestBuilder;
import com.obrara.mhm.http.RequestManager;

public class ApiRequest {
	/**
	 * 네트워크 요청
	 * 
	 * @param builder
	 */
    public static void execute(RequestBuilder builder, ErrorListener errorListener, JsonResponseParser responseParser) {
    	// requests in mode 1 are sent without the device parameter
    	if (builder.getMode() != 1) {
    		// On API level 30 this adds "/device/Android 30".
    		builder.addParam(new Param("device", "Android " + Build.VERSION.SDK_INT));
    	}
    	
    	RequestManager.getInstance().cancelRequests(errorListener);
    	
    	builder.setTimeout(20000);
    	builder.execute(errorListener, responseParser);
    }
}
