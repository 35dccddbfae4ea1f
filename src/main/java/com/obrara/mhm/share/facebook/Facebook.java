/*
 * Holds the access token for a Graph API session and sends requests under baseUrl. authorize
 * builds the login page address and gives it, together with a wrapping listener, to the session
 * listener set earlier. On success the wrapper stores the token and its expiry before the caller's
 * listener runs. request then adds that token to every call, sending GET parameters in the address
 * and POST parameters as a multipart body, and returns the reply text.
 */
package com.obrara.mhm.share.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Graph API session: the access token, the login page (shown by the session listener's view) and
 * requests on the Graph address.
 */
public class Facebook {
    /** Graph address: the login page and every request use paths below it. */
    public static String baseUrl = "https://graph.facebook.com";

    /**
     * The login page is told to return to this address; whoever shows the page passes its values
     * back through the listener.
     */
    static final String REDIRECT_URI = "fbconnect://success";

    private final String appId;
    private String accessToken;
    /**
     * An absolute time in milliseconds; it stays 0 until a nonzero expires_in is received.
     */
    private long accessExpires;
    private FbViewListener sessionListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public void setSessionListener(FbViewListener listener) {
        sessionListener = listener;
    }

    /**
     * Opens the login page in the session listener's view; on success the token is set before the
     * listener hears of it.
     */
    public void authorize(Activity activity, String[] permissions, final LoginListener listener) {
        // Permissions are joined with commas into scope; for example, {"a","b"} gives scope=a,b.
        String url = Uri.parse(baseUrl + "/oauth/authorize").buildUpon()
                .appendQueryParameter("client_id", appId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("type", "user_agent")
                .appendQueryParameter("display", "touch")
                .appendQueryParameter("scope", TextUtils.join(",", permissions))
                .build().toString();

        // setSessionListener must have been called first, because the login is handed to that
        // listener.
        sessionListener.updateFbView(url, new LoginListener() {
            @Override
            public void onAuthSuccess(Bundle values) {
                // The token is stored before the caller's listener runs, so a request made from
                // that callback is already signed.
                setAccessToken(values.getString("access_token"));
                String expires = values.getString("expires_in");
                // expires_in is in seconds, and "0" leaves the expiry unset. For example, "3600"
                // gives now plus 3,600,000 ms.
                if (expires != null && !"0".equals(expires)) {
                    setAccessExpires(System.currentTimeMillis() + Long.parseLong(expires) * 1000L);
                }
                listener.onAuthSuccess(values);
            }

            @Override
            public void onAuthCancel() {
                listener.onAuthCancel();
            }

            @Override
            public void onAuthDialogError(DialogError e) {
                listener.onAuthDialogError(e);
            }

            @Override
            public void onAuthFacebookError(FacebookError e) {
                listener.onAuthFacebookError(e);
            }
        });
    }

    /**
     * A GET with no parameters of its own beyond format and the token.
     */
    public String request(String graphPath) throws IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * GET sends the parameters in the address; POST sends them as a multipart body, a byte[]
     * value as a file named by its key.
     */
    public String request(String graphPath, Bundle params, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException {
        // Every request asks for JSON and carries the access token whenever one is set.
        Uri.Builder address = Uri.parse(baseUrl + "/" + graphPath).buildUpon();
        address.appendQueryParameter("format", "json");
        if (accessToken != null) {
            address.appendQueryParameter("access_token", accessToken);
        }

        MultipartEntity entity = null;
        if ("POST".equals(httpMethod)) {
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // A byte array becomes a JPEG file part whose file name is its key.
                if (value instanceof byte[]) {
                    entity.addPart(key, new ByteArrayBody((byte[]) value, "image/jpeg", key));
                } else if (value != null) {
                    entity.addPart(key, new StringBody(value.toString()));
                }
            }
        } else {
            // In a GET, each value is sent as its String.valueOf text.
            for (String key : params.keySet()) {
                address.appendQueryParameter(key, String.valueOf(params.get(key)));
            }
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(address.build().toString()).openConnection();
        try {
            conn.setRequestMethod(httpMethod);
            if (entity != null) {
                conn.setDoOutput(true);
                // The entity's content type includes the multipart boundary, so the body can only
                // be split with it.
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            // HttpURLConnection throws an IOException here for error statuses, so only a
            // successful reply's body is ever returned.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs whether the request succeeded or threw, so the connection is released every
            // time.
            conn.disconnect();
        }
    }
}
