/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.c;

import android.util.Log;

/** Logs. */
public final class ag {

	private static final String TAG = "AppBrain";

	private ag() {
	}

	public static void a(String message) {
		Log.w(TAG, message);
	}

	public static void a(String message, Throwable throwable) {
		Log.w(TAG, message, throwable);
	}
}
