// Stand-in for the Facebook ads SDK's AdSettings (an ad service, not rebuilt): does nothing.
package com.facebook.ads;

public class AdSettings {

	/**
	 * This is ignored here; the SDK registers the test device.
	 */
	public static void addTestDevice(String deviceHash) {
	}
}
