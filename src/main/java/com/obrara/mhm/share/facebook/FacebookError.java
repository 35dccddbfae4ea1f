package com.obrara.mhm.share.facebook;

/**
 * The login page ended with an error from the server.
 */
public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is the error value from the redirect, as FbViewClient passes it.
     */
    public FacebookError(String message) {
        super(message);
    }
}
