package com.obrara.mhm.http;

/**
 * Receives request failures along with an error code.
 */
public interface ErrorListener
{
	public void onError(String state, int code);
}
