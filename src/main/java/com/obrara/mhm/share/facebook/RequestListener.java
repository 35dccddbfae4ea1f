/*
 * Receives the result of one asynchronous Graph request, together with the caller's state object.
 * It is called on the request thread.
 */
package com.obrara.mhm.share.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestListener {
    void onFileNotFound(FileNotFoundException ex, Object state);
    void onIOError(IOException ex, Object state);
    void onResponse(String response, Object state);
    void onMalformedUrl(MalformedURLException ex, Object state);
}
