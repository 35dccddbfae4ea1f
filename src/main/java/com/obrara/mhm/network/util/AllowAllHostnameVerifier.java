/*
 * Hostname verifier that logs the host name, then every session value name with its value under
 * the SslUtils tag, and returns true, so every host name passes.
 */
package com.obrara.mhm.network.util;

import com.obrara.mhm.log.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        Logger.debug(SslUtils.class.getSimpleName(), "Host name : " + hostname + " ");
        for (String name : session.getValueNames()) {
            Logger.debug(SslUtils.class.getSimpleName(), "Name : " + name + " Value : " + session.getValue(name));
        }
        return true;
    }
}
