/*
 * Wraps one Apache HttpClient and a single GET or POST request. create builds it, and the caller
 * then adds headers, gzip, timeouts, an entity or header logging. executeRequest sends the request
 * and keeps the response, which getReasonPhrase and getResponseStream read afterwards, so both
 * need a prior successful executeRequest. shutdown closes the client's connection manager, which
 * also aborts an in-flight request.
 */
package com.obrara.mhm.http;

import com.obrara.mhm.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequester {
    final String TAG = HttpRequester.class.getSimpleName();
    
    private HttpClient client;
    private HttpRequestBase request;
    private HttpResponse response;

    protected HttpRequester(String method, String url) {
        client = new DefaultHttpClient();
        // The match is exact and case-sensitive: "GET" yields HttpGet, while anything else, such
        // as "get" or "PUT", becomes HttpPost.
        if ("GET".equals(method)) {
            request = new HttpGet(url);
        }	else {
            request = new HttpPost(url);
        }

        // Sends only the language code of the device locale, for example "en" rather than "en_US".
        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
    }

    public static HttpRequester create(String method, String url) {
        return new HttpRequester(method, url);
    }

    public void enableGzip() {
        // Only advertises gzip; getResponseStream decompresses only when the server's
        // Content-Encoding says gzip.
        request.addHeader("Accept-Encoding", "gzip");
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        // A new params object replaces the client's current one. Both values are milliseconds, and
        // 0 means no limit in Apache HttpClient.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        ((DefaultHttpClient) client).setParams(httpParams);

    }

    
    public void addHeader(Header h) {
        request.addHeader(h);
    }

    public void setEntity(HttpEntity entity) {
        // Entities are ignored with a log line for GET; otherwise the request is known to be an
        // HttpPost, so the cast holds.
        if ("GET".equals(request.getMethod())) {
            Logger.info(TAG, "GET Method is not support entity.");
        }    else {
            ((HttpPost) request).setEntity(entity);
        }
    }

    public void setMultipartEntity(MultipartEntity entity) {
        if ("GET".equals(request.getMethod())) {
            Logger.info(TAG, "GET Method is not support entity.");     
        } else {
            ((HttpPost) request).setEntity(entity);
        }
    }

    /**
     * Returns the status code, for example 200 or 404, and throws IOException when the connection
     * or read fails or is shut down.
     */
    public int executeRequest() throws IOException {
        response = client.execute(request);
        return response.getStatusLine().getStatusCode();
    }

    public String getReasonPhrase() {
        return response.getStatusLine().getReasonPhrase();
    }

    public void addLoggingInterceptor() {
        ((DefaultHttpClient) client).addRequestInterceptor(new HeaderLoggingInterceptor(this));
    }

    public void shutdown() {
        // TimeoutTask calls this from its timer thread to abort a request still waiting on the
        // network.
        client.getConnectionManager().shutdown();
    }

    public HttpRequest getRequest() {
        return request;
    }

    public InputStream getResponseStream() throws IOException {
        InputStream is = response.getEntity().getContent();
        if (is != null) {
            Header header = response.getEntity().getContentEncoding();        
            // Wraps the raw stream in GZIPInputStream when the Content-Encoding value contains
            // "gzip", so callers always read decoded bytes.
            if (header != null && header.getValue().contains("gzip")) {
                is = header.getValue().contains("gzip")? new GZIPInputStream(is) : is;
            }
        }
        return is;
    }
}
