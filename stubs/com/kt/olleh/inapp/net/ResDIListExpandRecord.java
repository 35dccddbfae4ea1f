// Stand-in for the KT olleh market in-app purchase SDK (com.kt.olleh.inapp.net): one usable item.
package com.kt.olleh.inapp.net;

public class ResDIListExpandRecord {
	private String mDiID;

	public String getDiID() {
		return mDiID;
	}
}
