/*
 * Stand-in for the AppBrain ad SDK, which no registry serves: no ad can be had here.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {

	private AppBrain() {
	}

	public static void init(Context context) {
	}
}
