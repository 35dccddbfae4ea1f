/*
 * Common billing contract: start a purchase, check past purchases, record the result.
 */
package com.obrara.mhm.billing;

public interface PurchaseInterface {
	public void requestPurchase();
	public void requestPurchasedHistory();
	public void savePurchaseResult(boolean isPurchased);
}
