/*
 * Builds the authentication request from the device token, the fixed values os "android" and
 * app_type "paid", the app version and a numeric language code taken from the default locale, then
 * sends it through ApiRequest.execute.
 */
package com.obrara.mhm.network.api;

import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.JsonResponseParser;
import com.obrara.mhm.http.Param;
import com.obrara.mhm.http.RequestBuilder;
import com.obrara.mhm.http.RequestManager;

import java.util.Locale;
import java.util.Objects;

public class AuthApi extends ApiRequest {
    
    public static void requestAuth(ErrorListener errorListener, JsonResponseParser responseParser, String deviceToken, String version) {
    	RequestBuilder builder = new RequestBuilder(Objects.requireNonNull(RequestManager.getInstance()), "/magicapi/auth", "STATE_AUTH_REQUSET_COMPLETE", "STATE_AUTH_REQUSET_FAIL");
    	builder.addParam(new Param("device_token", deviceToken));
    	builder.addParam(new Param("os", "android"));
    	
    	String appType = "paid";
    	builder.addParam(new Param("app_type", appType));
		builder.addParam(new Param("app_version", version));
		
		// language codes sent to the server: 1 Korean, 2 default, 4 Japanese
		int languageType = 2;
		final String languageCode = Locale.getDefault().getLanguage();
		// Locale.KOREA.getLanguage() is also "ko", so both tests match the same code; a "ko"
		// device sends 1, "ja" sends 4, and "en" falls to the else branch and sends 2.
		if (languageCode.equals(Locale.KOREAN.getLanguage()) || languageCode.equals(Locale.KOREA.getLanguage())) {
			languageType = 1;
		} else if (languageCode.equals(Locale.JAPANESE.getLanguage()) || languageCode.equals(Locale.JAPAN.getLanguage())) {
			languageType = 4;
		} else {
			languageType = 2;
		}
		builder.addParam(new Param("language", languageType));
		
		execute(builder, errorListener, responseParser);
	}
}
