/*
 * Stand-in for AdMob's banner view (Google Mobile Ads can't be had here): it stays empty,
 * takes no room and loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/**
	 * Unlike AdMob, no ad is fetched and no listener callback follows.
	 */
	public void loadAd(AdRequest request) {
	}
}
