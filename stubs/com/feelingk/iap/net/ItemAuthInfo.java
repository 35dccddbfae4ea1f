// Stand-in for the SK T store in-app purchase SDK (com.feelingk.iap.net): an owned item's record.
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
}
