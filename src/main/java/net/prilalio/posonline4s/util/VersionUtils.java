/*
 * Reads the app's own PackageInfo through the application object in PosOnlineApp.pThis and returns
 * its version code or name, falling back to 0 or an empty string when the package lookup fails.
 */
package net.prilalio.posonline4s.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.prilalio.posonline4s.PosOnlineApp;

/**
 * The installed app's version, read from the package manager.
 */
public class VersionUtils {

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionNameStr() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			// Flag 0 asks for no extra sections, and pThis is dereferenced directly, so it must be
			// non-null when these are called.
			return PosOnlineApp.pThis.getPackageManager().getPackageInfo(PosOnlineApp.pThis.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
