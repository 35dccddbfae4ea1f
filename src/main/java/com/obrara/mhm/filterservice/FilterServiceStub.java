/*
 * Server side of the filter service Binder interface. A concrete subclass supplies the four
 * service methods. onTransact unpacks each incoming call in the order FilterServiceProxy wrote it,
 * invokes that method, and writes a no-exception header followed by any result. asInterface
 * decides whether a caller gets the local object directly or a FilterServiceProxy over the remote
 * Binder.
 */
package com.obrara.mhm.filterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.obrara.mhm.filter.Filter;

public abstract class FilterServiceStub extends Binder implements IFilterService {
	public FilterServiceStub() {
		// Registers this object under the descriptor so that queryLocalInterface in asInterface
		// can find it when caller and service share a process.
		this.attachInterface(this, "com.obrara.mhm.filterservice.IFilterService");
	}

	/**
	 * A null binder gives null. A binder from this process gives the local object itself, so calls
	 * skip parceling. Any other binder is wrapped in a new FilterServiceProxy.
	 */
	public static IFilterService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.obrara.mhm.filterservice.IFilterService");
		if (((iin != null)) && (iin instanceof IFilterService)) {
			return ((IFilterService) iin);
		}
		return new FilterServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes 1 to 4 must stay in step with the numbers FilterServiceProxy passes to transact.
		switch (code) {

			case INTERFACE_TRANSACTION: {
				// Answers the framework's descriptor query with the same string used by
				// attachInterface.
				reply.writeString("com.obrara.mhm.filterservice.IFilterService");
				return true;
			}

			// processingImageFile
			case 1: {
				// Throws SecurityException if the caller's token differs, so mismatched clients
				// are rejected before any argument is read.
				data.enforceInterface("com.obrara.mhm.filterservice.IFilterService");
				String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				Filter _arg2;
				// The proxy writes 0 for a null Filter, so 0 yields null and nonzero means a
				// parcelled Filter follows.
				if ((0 != data.readInt())) {
					_arg2 = com.obrara.mhm.filter.Filter.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				String _result = this.processingImageFile(_arg0, _arg1, _arg2);
				// Written before the result because the proxy's readException reads this header
				// first.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}

			// processingImageBitmap
			case 2: {
				data.enforceInterface("com.obrara.mhm.filterservice.IFilterService");
				Bitmap _arg0;
				if ((0 != data.readInt())) {
					_arg0 = Bitmap.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				Filter _arg1;
				if ((0 != data.readInt())) {
					_arg1 = com.obrara.mhm.filter.Filter.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				Bitmap _result = this.processingImageBitmap(_arg0, _arg1);
				reply.writeNoException();
				if ((_result != null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value rather than
					// an argument.
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			// stopProcessing
			case 3: {
				data.enforceInterface("com.obrara.mhm.filterservice.IFilterService");
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.stopProcessing(_arg0);
				reply.writeNoException();
				return true;
			}

			// setTilt
			case 4: {
				data.enforceInterface("com.obrara.mhm.filterservice.IFilterService");
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.setTilt(_arg0);
				reply.writeNoException();
				return true;
			}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
