/*
 * Client side of a Binder interface to a filter service, used when the service lives in another
 * process. Each call follows the same steps. It obtains a request and a reply Parcel and writes
 * the interface token. It then writes the arguments, with a 1 or 0 presence flag before each
 * parcelable, and sends a fixed transaction code. readException rethrows anything the server
 * reported, the result is read, and both parcels are recycled in finally. The codes and argument
 * order must match FilterServiceStub.onTransact exactly.
 */
package com.obrara.mhm.filterservice;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrara.mhm.filter.Filter;

class FilterServiceProxy implements IFilterService {

	private IBinder remote;

	FilterServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		// The proxy has no Binder of its own, so it exposes the remote one it wraps.
		return this.remote;
	}

	@Override
	public Bitmap processingImageBitmap(Bitmap bitmap, Filter filter) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Bitmap _result;
		try {
			// Must equal the descriptor the stub checks with enforceInterface; a mismatch makes
			// the server throw SecurityException.
			data.writeInterfaceToken("com.obrara.mhm.filterservice.IFilterService");
			// The 1/0 flag lets a null bitmap cross the call; the stub reads it back as null.
			if (bitmap != null) {
				data.writeInt(1);
				bitmap.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			if (filter != null) {
				data.writeInt(1);
				filter.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Code 2 selects the stub's processingImageBitmap case; flags 0 means the call blocks
			// until the reply is filled.
			remote.transact(2, data, reply, 0);
			// Consumes the header the stub writes with writeNoException before the result, so it
			// must come before reading the result.
			reply.readException();
			// Mirrors the stub's 1/0 flag: 0 means the service returned null.
			if ((0 != reply.readInt())) {
				_result = Bitmap.CREATOR.createFromParcel(reply);
			} else {
				_result = null;
			}
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public String processingImageFile(String imageFilePath, int size, Filter filter) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken("com.obrara.mhm.filterservice.IFilterService");
			data.writeString(imageFilePath);
			data.writeInt(size);
			if (filter != null) {
				data.writeInt(1);
				filter.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Code 1 is processingImageFile: path, size, then flagged Filter.
			remote.transact(1, data, reply, 0);
			reply.readException();
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public void setTilt(boolean isUse) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.obrara.mhm.filterservice.IFilterService");
			// Booleans travel as ints; the stub treats any nonzero value as true.
			data.writeInt((isUse ? 1 : 0));
			// Code 4 is setTilt in the stub's switch.
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void stopProcessing(boolean isInterruptImmediately) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.obrara.mhm.filterservice.IFilterService");
			data.writeInt((isInterruptImmediately ? 1 : 0));
			// Code 3 is stopProcessing in the stub's switch.
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
