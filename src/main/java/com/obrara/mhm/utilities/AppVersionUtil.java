/*
 * Reads this app's own version name and code from the PackageManager. Each getter looks the
 * package up through getPackageInfo and returns null or 0 when that lookup fails, instead of
 * throwing.
 */
package com.obrara.mhm.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obrara.mhm.log.Logger;

public class AppVersionUtil
{
	private AppVersionUtil() { }
	
	public static String getShortVersionName(Context context)
	{
		// Keeps the first five characters, so "1.2.3-beta" becomes "1.2.3"; a version name shorter
		// than five characters throws StringIndexOutOfBoundsException.
		return getPackageInfo(context) != null ? getPackageInfo(context).versionName.substring(0, 5) : null;
	}
	
	public static String getVersionName(Context context)
	{
		return getPackageInfo(context) != null ? getPackageInfo(context).versionName : null;
	}

	public static int getVersionCode(Context context)
	{
		return getPackageInfo(context) != null ? getPackageInfo(context).versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.logWarning(AppVersionUtil.class.getSimpleName(), "Package name not found");
		}
		return packageInfo;
	}
}
