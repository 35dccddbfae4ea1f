/*
 * Performs one Graph API request on its own thread and reports the outcome to a RequestListener.
 * The caller's state object is passed through unchanged.
 */
package com.obrara.mhm.share.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class RequestThread extends Thread {
    final FacebookRequester requester;
    final String path;
    final Bundle params;
    final String httpMethod;
    final RequestListener callback;
    final Object state;
    
    RequestThread(FacebookRequester requester, String path, Bundle params, String httpMethod, RequestListener callback, Object state) {
        this.requester = requester;
        this.path = path;
        this.params = params;
        this.httpMethod = httpMethod;
        this.callback = callback;
        this.state = state;
    }
    
    /**
     * Callbacks run on this thread, not on the main thread. The two narrower IOException
     * subclasses are caught first so each gets its own callback. Unchecked exceptions are not
     * caught and reach no callback.
     */
    public void run() {
        try {
            String response = requester.facebook.request(path, params, httpMethod);
            callback.onResponse(response, state);
        } catch (FileNotFoundException e) {
            callback.onFileNotFound(e, state);
        } catch (MalformedURLException e) {
            callback.onMalformedUrl(e, state);
        } catch (IOException e) {
            callback.onIOError(e, state);
        }
    }
}
