/*
 * Looks up one manifest meta-data entry for the app's own package and turns it into text, so an
 * integer entry such as 12345 comes back as "12345".
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility {
	/** The app's meta-data value as text, or null when absent. */
	public static String getMetaData(Context context, String key) {
		// A null context is not checked and throws; only a missing package is turned into null.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
