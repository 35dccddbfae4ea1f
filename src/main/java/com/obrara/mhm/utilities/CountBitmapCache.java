/*
 * LruCache that counts every bitmap as 1, so its maximum is a number of entries, not bytes.
 * Removals are forwarded to onEntryEvicted, which does nothing.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

//base case for below API 12 (Android 3.1)
class CountBitmapCache extends LruCache<Object, Bitmap>
{
	final BitmapMemoryCache owner;
	
	CountBitmapCache(BitmapMemoryCache owner, int intendedMaxBitmapCount)
	{
		super(intendedMaxBitmapCount);
		this.owner = owner;
	}
	
	protected int sizeOfBitmap(Object uniqueIdentifier, Bitmap bitmap)
	{
		return 1;
	}

	protected void onEntryEvicted(boolean arg0, Object arg1, Bitmap arg2, Bitmap arg3) { }
	
	@Override
	protected void entryRemoved(boolean arg0, Object arg1, Bitmap arg2, Bitmap arg3)
	{
		onEntryEvicted(arg0, arg1, arg2, arg3);
	}

	@Override
	protected int sizeOf(Object arg0, Bitmap arg1)
	{
		return sizeOfBitmap(arg0, arg1);
	}
}
