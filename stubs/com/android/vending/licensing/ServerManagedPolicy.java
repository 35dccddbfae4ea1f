// Stand-in for the Google Play licensing library's (LVL) com.android.vending.licensing.ServerManagedPolicy
// (no registry serves it). It never allows access.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}

	@Override
	public boolean allowAccess() {
		return false;
	}
}
