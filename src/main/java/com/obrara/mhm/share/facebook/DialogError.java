package com.obrara.mhm.share.facebook;

/**
 * The login page could not be loaded.
 */
public class DialogError extends Throwable {
    /**
     * Set by hand so the serialized form does not depend on a computed id.
     */
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
