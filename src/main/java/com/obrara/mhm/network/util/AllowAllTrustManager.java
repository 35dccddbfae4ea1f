/*
 * Trust manager whose client and server checks return without throwing, so every certificate chain
 * passes; it reports no accepted issuers through a shared empty array.
 */
package com.obrara.mhm.network.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class AllowAllTrustManager implements X509TrustManager {
	private static final X509Certificate[] EMPTY = new X509Certificate[0];

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1) {

	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return EMPTY;
	}
}
