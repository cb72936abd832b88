// Stand-in for Google Analytics v3's EasyTracker: analytics is not available here; it does nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

public class EasyTracker implements Tracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	/**
	 * Ignores the context, from which EasyTracker reads its analytics settings.
	 */
	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	@Override
	public void set(String key, String value) {
	}

	@Override
	public void send(Map<String, String> params) {
	}
}
