package com.zentera.lol.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
	/**
	 * A meta-data value of the application, or null when it is missing.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// metaData is null when the manifest has none; that exception lands in the catch and
			// gives null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}
}
