package com.tapjoy;

/** Stand-in for Tapjoy's ad service (see TapjoyConnect). */
public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
