/*
 * Process-wide in-memory bitmap cache with least-recently-used eviction, created lazily through
 * getInstance. On API 12 and later the budget is 2097152 bytes (2 MiB), counted by pixel bytes; on
 * older versions it is 30 bitmaps whatever their size.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapMemoryCache
{
	private LruCache<Object, Bitmap> cache;
	private static BitmapMemoryCache instance;
	
	private BitmapMemoryCache()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			cache = new ByteSizeBitmapCache(this, 2097152);
		}
		else
		{
			cache = new CountBitmapCache(this, 30);
		}
	}
	
	public static BitmapMemoryCache getInstance()
	{
		if(instance == null)
		{
			instance = new BitmapMemoryCache();
		}
		return instance;
	}
	
	public synchronized Bitmap getBitmap(Object uniqueIdentifier)
	{
		return cache.get(uniqueIdentifier);
	}
	
	public synchronized void putBitmap(Object uniqueIdentifier, Bitmap bitmap)
	{
		// A null key or bitmap is dropped silently, since LruCache rejects nulls with an
		// exception.
		if(uniqueIdentifier != null && bitmap != null)
		{
			cache.put(uniqueIdentifier, bitmap);
		}
	}
	
	public synchronized void clear()
	{
		if(cache != null)
		{
			cache.evictAll();
			System.gc();
		}
	}
}
