/*
 * LruCache whose size unit is the byte, so its maximum is a byte budget measured with
 * Bitmap.getByteCount. Removals are forwarded to onEntryEvicted, which does nothing, and it keeps
 * a reference to the BitmapMemoryCache that created it.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

//special case for API 12 (Android 3.1) and higher
class ByteSizeBitmapCache extends LruCache<Object, Bitmap>
{
	final BitmapMemoryCache owner;

	ByteSizeBitmapCache(BitmapMemoryCache owner, int intendedMaxSize)
	{
		super(intendedMaxSize);
		this.owner = owner;
	}
	
	protected int sizeOfBitmap(Object uniqueIdentifier, Bitmap bitmap)
	{
		return bitmap.getByteCount();
	}

	protected void onEntryEvicted(boolean arg0, Object arg1, Bitmap arg2, Bitmap arg3)
	{
		
	}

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
