package com.tapjoy;

/** Stand-in for Tapjoy's ad service (see TapjoyConnect). */
public interface TapjoyVideoNotifier {
	void videoStart();

	void videoError(int error);

	void videoComplete();
}
