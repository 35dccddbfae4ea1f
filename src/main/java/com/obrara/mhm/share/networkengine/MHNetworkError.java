/*
 * Holds the network engine's integer error codes as constants with no behaviour, so callers
 * compare a result code against these values.
 */
package com.obrara.mhm.share.networkengine;

public class MHNetworkError {
	private final static String TAG = MHNetworkError.class.getSimpleName();

	/**
	 * Zero means success, which matches the listener's convention that err is 0 on success.
	 */
	public final static int NERR_SUCCESS = 0;
	public final static int NERR_REQUEST_FAIL = 1;
	public final static int NERR_HOST_FAIL = 2;
	public final static int NERR_PARSE_FAIL = 3;
	public final static int NERR_DATA_FAIL = 4;
	public final static int NERR_NO_ENTITY = 5;
	public final static int NERR_AUTH_FAIL = 6;
	public final static int NERR_TIME_OUT = 7;
	public final static int NERR_BAD_REQUEST = 8;
}
