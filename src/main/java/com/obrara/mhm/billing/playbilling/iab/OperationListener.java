package com.obrara.mhm.billing.playbilling.iab;

/**
 * Callback that notifies when a billing operation has finished.
 */
public interface OperationListener {
	/**
	 * Success or failure comes in result, so check isSuccess() before acting.
	 */
	public void onComplete(IabResult result);
}
