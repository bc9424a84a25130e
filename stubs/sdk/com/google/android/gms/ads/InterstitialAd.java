/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry serves.
 * There is no ad network here: loadAd keeps the request and marks the ad loaded, show() only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdRequest request;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Loaded at once, whereas the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public boolean isLoaded() {
		return request != null;
	}

	public void show() {
		Log.i("InterstitialAd", "would show an interstitial ad for " + adUnitId);
	}
}
