/*
 * Stand-in for Google Analytics v3's EasyTracker (it can't be had here): one tracker that sends
 * nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker tracker = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return tracker;
	}

	/**
	 * Records no screen view, unlike the real EasyTracker.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
