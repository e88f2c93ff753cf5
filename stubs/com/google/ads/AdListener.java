package com.google.ads;

/**
 * Stand-in for the ad SDK's listener (the SDK is served by no registry here): the callbacks that
 * an ad view reports its requests through.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
