package com.obrara.mhm.filterservice;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.obrara.mhm.filter.Filter;

/**
 * The filter service's calls; the interface's class name is also the action FilterManager binds
 * with.
 */
public interface IFilterService extends IInterface {
	/** Filters the image file and writes the result; size is its longest side (0 keeps the file's size). Returns the result's path or null. */
	String processingImageFile(String imageFilePath, int size, Filter filter) throws RemoteException;

	/** Returns a filtered copy of bitmap, or null. */
	Bitmap processingImageBitmap(Bitmap bitmap, Filter filter) throws RemoteException;

	/**
	 * The job in progress then returns null; FilterServiceBinder does not read the flag.
	 */
	void stopProcessing(boolean isInterruptImmediately) throws RemoteException;

	/**
	 * Only file requests apply the saved tilt-shift settings; bitmap requests never do.
	 */
	void setTilt(boolean isUse) throws RemoteException;
}
