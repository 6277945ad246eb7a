/*
 * Stand-in for AdMob's full-screen ad (Google Mobile Ads can't be had here): loadAd makes it
 * loaded, and show() shows nothing and closes it at once, telling the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Loaded at once, unlike AdMob, where loading finishes later and asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (listener != null) listener.onAdClosed();
	}
}
