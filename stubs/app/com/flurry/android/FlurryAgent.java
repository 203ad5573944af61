/*
 * Stand-in for the Flurry analytics SDK (the served one has no onStartSession(Context, String)):
 * it keeps the open session in this process and logs its start and end under the tag
 * "FlurryAgent"; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static String sApiKey;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		Log.i(TAG, "session started for " + context.getClass().getName() + " with key " + apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		if (sApiKey != null) {
			Log.i(TAG, "session ended for " + context.getClass().getName());
			sApiKey = null;
		}
	}
}
