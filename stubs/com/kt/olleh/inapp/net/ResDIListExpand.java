// Stand-in for the KT olleh market in-app purchase SDK (com.kt.olleh.inapp.net): the usable item list reply.
package com.kt.olleh.inapp.net;

import java.util.Vector;

public class ResDIListExpand extends Response {
	private final Vector<ResDIListExpandRecord> mRecord = new Vector<ResDIListExpandRecord>();

	public Vector<ResDIListExpandRecord> getRecord() {
		return mRecord;
	}
}
