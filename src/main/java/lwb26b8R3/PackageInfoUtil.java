package lwb26b8R3;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The package info of an installed package.
 */
public class PackageInfoUtil {

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when the package is not installed.
		return pm.getPackageInfo(packageName, flags);
	}
}
