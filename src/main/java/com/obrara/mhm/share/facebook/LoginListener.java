/*
 * Receives the outcome of Facebook authorization: success with values, cancel, or an error.
 */
package com.obrara.mhm.share.facebook;

import android.os.Bundle;

public interface LoginListener {
    void onAuthCancel();
    void onAuthSuccess(Bundle values);
    void onAuthDialogError(DialogError e);
    void onAuthFacebookError(FacebookError e);
}
