/*
 * startSetup binds the Play Store billing service and reports one IabResult to its listener. On
 * connection it converts the binder, asks isBillingSupported(3, package, "inapp"), and reports OK
 * or the returned code. A failed bind is reported at once from startSetup itself. dispose marks
 * the helper disposed, so a later connection is ignored, and unbinds the connection it still
 * holds.
 */
package com.obrara.mhm.billing.playbilling.iab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects to Google Play's in-app billing service (v3) and reports whether in-app billing can be
 * used. Purchases are started by the purchase screen itself.
 */
public class IabHelper {
	private static final String TAG = IabHelper.class.getSimpleName();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

	private final Context context;
	private boolean debugLogging = false;
	private boolean disposed = false;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;

	public IabHelper(Context context, String base64PublicKey) {
		// The binding is made on the application context, and dispose unbinds through the same
		// field.
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/**
	 * Binds the billing service; the listener hears whether in-app billing v3 is supported.
	 */
	public void startSetup(final OperationListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// After dispose, a late connection reports nothing to the listener.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onComplete(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				int response;
				try {
					response = service.isBillingSupported(3, context.getPackageName(), "inapp");
				} catch (RemoteException e) {
					listener.onComplete(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				if (debugLogging) {
					Log.d(TAG, "isBillingSupported: " + getResponseDesc(response));
				}
				// Any non-zero code, for example 3, is reported as an error result carrying that
				// code.
				listener.onComplete(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package makes it explicit, which newer Android
		// releases require when binding a service.
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.w(TAG, "Cannot bind the billing service", e);
		}
		if (!bound) {
			// The connection is cleared so dispose does not unbind a service that was never bound.
			serviceConnection = null;
			listener.onComplete(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * This helper starts no purchase flow, so no activity result is its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false, so callers must handle every activity result themselves.
		return false;
	}

	public void dispose() {
		disposed = true;
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
	}

	public static String getResponseDesc(int code) {
		// Splitting on "/" puts each text at the index equal to its code: 7 gives "7:Item Already
		// Owned", 12 falls through to "12:Unknown", and -1001 gets the remote-exception text.
		String[] descriptions = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		if (code >= 0 && code < descriptions.length) {
			return descriptions[code];
		}
		if (code == IABHELPER_REMOTE_EXCEPTION) {
			return code + ":Remote exception during initialization";
		}
		return code + ":Unknown";
	}
}
