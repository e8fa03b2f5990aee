package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for Tapjoy's ad service: connecting succeeds, and no ad is ever served, so every
 * full-screen ad request fails.
 */
public class TapjoyConnect {
	public static final int NO_AD = 0;
	private static TapjoyConnect instance;
	private TapjoyVideoNotifier videoNotifier;

	public static void requestTapjoyConnect(Context context, String value, String appKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * Always fails here; Tapjoy's SDK fetches an ad instead.
	 */
	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponseFailed(NO_AD);
	}

	public void showFullScreenAd() {
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
