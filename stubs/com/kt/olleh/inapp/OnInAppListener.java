// Stand-in for the KT olleh market in-app purchase SDK (com.kt.olleh.inapp): the result callback.
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultPurchase(String tr_id);
	void OnResultAPI(String name, Response response);
	void OnError(String code, String message);
	void OnResultOLDAPI(String code, String message);
	void OnResultFileURL(String code, String url);
}
