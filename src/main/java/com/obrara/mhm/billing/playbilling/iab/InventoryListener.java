/*
 * Callback that receives an inventory query's result and the queried Inventory.
 */
package com.obrara.mhm.billing.playbilling.iab;

public interface InventoryListener {
	public void onInventoryQueried(IabResult result, Inventory inventory);
}
