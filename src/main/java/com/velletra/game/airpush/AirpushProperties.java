/*
 * Compile-time switches and identifiers for an ad integration. Overall support and test mode are
 * off, while push-notification and icon ads are on.
 */
package com.velletra.game.airpush;

public class AirpushProperties {
	public static final boolean AIRPUSH_SUPPORT = false;
	public static final boolean AIRPUSH_TEST_MODE = false;
	public static final String AIRPUSH_API_KEY = "YOUR_AIRPUSH_API_KEY";
	public static final String AIRPUSH_APP_ID = "YOUR_AIRPUSH_APP_ID";
	public static final boolean AIRPUSH_ENABLE_PUSH_NOTIFICATION_ADS = true;
	public static final boolean AIRPUSH_ENABLE_ICON_ADS = true;
}
