package com.tapjoy;

/** Stand-in for Tapjoy's ad service (see TapjoyConnect). */
public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
