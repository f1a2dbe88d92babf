/*
 * STAND-IN: a plain replacement for Firebase Analytics, which no registry reachable here serves.
 * It holds only the members the app calls and writes each logged event to the Android log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service: logs events locally instead of sending them.
 */
public final class FirebaseAnalytics {
	/** Log tag. */
	private static final String TAG = "FirebaseAnalytics";

	/** The single instance. */
	private static FirebaseAnalytics instance;

	/**
	 * Gets the instance.
	 *
	 * @param context the context
	 * @return the instance
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Writes an event with its parameters to the Android log.
	 *
	 * @param name the event name
	 * @param params the event parameters, may be null
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder(name);
		if (params != null) {
			for (String key : params.keySet()) {
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, text.toString());
	}
}
