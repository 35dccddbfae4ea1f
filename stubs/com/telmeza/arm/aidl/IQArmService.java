// Stand-in for the qiip store ARM service interface (com.telmeza.arm.aidl.IQArmService, a vendor AIDL).
// The licence it checks cannot be had here: every call refuses.
package com.telmeza.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQArmService extends IInterface {
	/** 1 would mean licensed; the stand-in never answers 1. */
	int executeArm(String aid) throws RemoteException;

	abstract class Stub extends Binder implements IQArmService {
		public static IQArmService asInterface(IBinder binder) {
			return new IQArmService() {
				public int executeArm(String aid) {
					return -1;
				}

				public IBinder asBinder() {
					return binder;
				}
			};
		}
	}
}
