/*
 * Starts each request on a new RequestThread, which uses this object's Facebook client. Calls
 * return at once and are not queued.
 */
package com.obrara.mhm.share.facebook;

import android.os.Bundle;

public class FacebookRequester {
    Facebook facebook;
    
    public FacebookRequester(Facebook facebook) {
        this.facebook = facebook;
    }
    
    public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener, Object state) {
        new RequestThread(this, graphPath, params, httpMethod, listener, state).start();
    }
}
