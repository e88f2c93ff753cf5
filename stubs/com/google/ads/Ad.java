package com.google.ads;

/**
 * Stand-in for the ad SDK's Ad type (the SDK is served by no registry here): an ad source that
 * AdListener's callbacks name. It loads no ads and opens no connection.
 */
public interface Ad {
}
