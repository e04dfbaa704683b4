/*
 * Stand-in for the AppBrain ad SDK, which no registry serves: no ad can be had here.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class InterstitialBuilder {

	private InterstitialBuilder() {
	}

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		return this;
	}

	public InterstitialBuilder setFinishOnExit(Activity activity) {
		return this;
	}

	/**
	 * Returns whether an ad was shown: never, here.
	 */
	public boolean show(Context context) {
		return false;
	}
}
