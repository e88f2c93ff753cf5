package com.google.ads;

/**
 * Stand-in for the ad SDK's request (the SDK is served by no registry here): only the error codes
 * that a failed request reports.
 */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
