// Stand-in for the Google Play licensing library's (LVL) com.android.vending.licensing.AESObfuscator
// (no registry serves it). It keeps nothing: no licence answer is ever stored here.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
	/**
	 * Arguments ignored; the library derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
