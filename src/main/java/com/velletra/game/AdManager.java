/*
 * Tracks AdMob callback results to decide whether ads are still being served. A received ad or
 * NO_FILL counts as working. Any other error marks a failure, and canPlay keeps returning true for
 * three minutes after the first failure, then false until ads work again.
 */
package com.velletra.game;

import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class AdManager implements AdListener {
	/**
	 * 1000 * 60 * 3 = 180000 ms.
	 */
	private static long MAX_FAILURE_TIME = 1000 * 60 * 3;
	private long startFailureTime = 0;
	private boolean adWorking = true;
	
	public boolean isAdWoring() {
		return this.adWorking;
	}
	
	/**
	 * For example, with the first failure at time t, canPlay is true at t+2 min and false at t+4
	 * min. A later received ad or NO_FILL sets it back to true.
	 */
	public boolean canPlay() {
		boolean can = true;
		if (!adWorking) {
			long fail = System.currentTimeMillis();
			long diff = fail - this.startFailureTime;
			if (diff > MAX_FAILURE_TIME) {
				can = false;
			}
		}
		return can;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.i(this.getClass().getSimpleName(), "[ADMOB] onReceiveAd");
		//Tutto funziona
		this.adWorking = true;
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		Log.i(this.getClass().getSimpleName(), "[ADMOB] onFailedToReceiveAd:" + error.name());
		//Problema
		if (error == AdRequest.ErrorCode.NO_FILL) {
			//Ok banner simplemente non ci sono
			this.adWorking = true;
		} else {
			// Any error other than NO_FILL starts the 3-minute window, unless one is already running.
			if (this.adWorking) {
				this.startFailureTime = System.currentTimeMillis();
			}
			this.adWorking = false;
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.i(this.getClass().getSimpleName(), "[ADMOB] onDismissScreen");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.i(this.getClass().getSimpleName(), "[ADMOB] onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.i(this.getClass().getSimpleName(), "[ADMOB] onPresentScreen");
	}

}
