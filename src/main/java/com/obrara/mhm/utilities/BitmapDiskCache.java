/*
 * Stores, loads and wipes bitmap files in a per-package folder under the app's cache directory.
 * Every entry point first calls ensureCacheDir, which fills the shared static cacheDir path on
 * first use and recreates the folder if it has been removed.
 */
package com.obrara.mhm.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class BitmapDiskCache
{
	private static String cacheDir;

	public static Bitmap loadBitmap(Context context, String imageName)
	{
		ensureCacheDir(context);
		// BitmapFactory returns null when no decodable file has this name.
		return BitmapFactory.decodeFile(cacheDir + File.separator + imageName);
	}
	
	public static void clearCache(Context context)
	{
		ensureCacheDir(context);
		File dir = new File(cacheDir);
		if(dir.exists() && dir.isDirectory())
		{
			File[] files = dir.listFiles();
			final int length = files.length;
			for(int i = length - 1; i >= 0; i--)
			{
				// Only direct entries are removed; a non-empty subfolder stays, because
				// File.delete fails on it.
				files[i].delete();
			}
		}
	}
	
	public static void saveBitmap(Context context, Bitmap bitmap, String imageName, Bitmap.CompressFormat format) throws IOException
	{
		ensureCacheDir(context);
		BitmapUtil.saveBitmapFile(bitmap, cacheDir + File.separator + imageName, format);
	}
	
	private static void ensureCacheDir(Context context)
	{
		if(context != null)
		{
			if(TextUtils.isEmpty(cacheDir))
			{
				cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + context.getPackageName() + File.separator;
			}
			if(!BitmapUtil.fileExists(cacheDir))
			{
				new File(cacheDir).mkdirs();
			}
		}
	}

}
