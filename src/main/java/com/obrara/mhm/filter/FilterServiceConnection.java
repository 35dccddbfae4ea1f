/*
 * Writes the bound service's interface into FilterManager.filterService when the bind completes
 * and clears it on disconnect, so getInstance binds again on its next call.
 */
package com.obrara.mhm.filter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obrara.mhm.filterservice.FilterServiceStub;

class FilterServiceConnection implements ServiceConnection {
	final FilterManager manager;

	FilterServiceConnection(FilterManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		manager.filterService = FilterServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.filterService = null;
	}
}
