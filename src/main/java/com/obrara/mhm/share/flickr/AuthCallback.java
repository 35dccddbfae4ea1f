package com.obrara.mhm.share.flickr;

/**
 * Flickr 로그인 결과: 1 이면 성공, 그 밖은 실패.
 */
public interface AuthCallback {
	/**
	 * FlickrAuthHelper sends 1 after onAuthorized and 0 after onAuthFailed.
	 */
	void onAuthResult(int result);
}
