/*
 * Stand-in for the Belmetix SDK's version helper: the app's URI and agent string, made from its
 * package name and version.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionBaseHelper {
	private static VersionBaseHelper sInstance;

	public static synchronized VersionBaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VersionBaseHelper();
		}
		return sInstance;
	}

	public String getAppUri(Context context) {
		return "android-app://" + context.getPackageName();
	}

	public String getUserAgent(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "unknown";
		}
		return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
	}
}
