/*
 * Receives a finished request together with its success or failure tag and status.
 */
package com.obrara.mhm.share.engine;

public interface ResponseCallback {
	void onResponse(String tag, int status, NetworkRequest request);
}
