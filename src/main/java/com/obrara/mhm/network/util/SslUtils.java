/*
 * Installs a process-wide default TLS socket factory for HttpsURLConnection. The factory is built
 * from the platform's default trust managers, which are created once and kept in a static field
 * for later calls.
 */
package com.obrara.mhm.network.util;

import com.obrara.mhm.log.Logger;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class SslUtils {
	/**
	 * This stays null until the first successful factory setup and is reused after that.
	 */
	private static TrustManager[] trustManagers;

	private SslUtils() {

	}

	/**
	 * 플랫폼 기본 인증서 검증을 사용하는 TLS 소켓 팩토리를 설정한다.
	 */
	public static void allowAllSsl() {
		SSLContext context;
		try {
			if (trustManagers == null) {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Passing a null KeyStore makes the factory load the system's default trust store.
				factory.init((KeyStore) null);
				trustManagers = factory.getTrustManagers();
			}
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
			// This affects every later HttpsURLConnection that does not set its own socket
			// factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			Logger.error("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Logger.error("allowAllSSL", e.toString());
		} catch (KeyStoreException e) {
			Logger.error("allowAllSSL", e.toString());
		}
	}
}
