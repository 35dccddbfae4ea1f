package com.obrara.mhm.http;

/**
 * Receives a request's complete or fail state along with its result code.
 */
public interface ErrorListener
{
	public void onError(String state, int code);
}
