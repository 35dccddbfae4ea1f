package com.obrara.mhm.billing.playbilling.iab;

/** Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and a
 * message (String), available through {@link #getMessage()}.
 * Whether a result is a success can be checked with {@link #isSuccess()}.
 */
public class IabResult {
	int responseCode;
	String message;
	public IabResult(int response, String message) {
		this.responseCode = response;
		// A null or blank message falls back to the code's description. Otherwise, "x" becomes "x
		// (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}	
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Only response code 0 counts as success.
	 */
	public boolean isSuccess() {
		return responseCode == 0;
	}
	
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
