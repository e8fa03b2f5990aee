package com.wukongtv.wkupdate.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for the update service library: update() logs the url, asks it for a JSON answer and
 * tells the listener whether it names a versionCode above the app's; any failure tells false.
 */
public class WKUpdate {

	public interface UpdateListener {
		void onUpdateComplete(boolean hasUpdate);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getMetaData(Context context, String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static void update(final Context context, final String url, final UpdateListener listener) {
		Log.d("WKUpdate", url);
		new Thread() {
			@Override
			public void run() {
				boolean hasUpdate = false;
				try {
					String answer = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
					hasUpdate = new JSONObject(answer).getInt("versionCode") > getVersionCode(context);
				} catch (Exception e) {
				}
				listener.onUpdateComplete(hasUpdate);
			}
		}.start();
	}
}
