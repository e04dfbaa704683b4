/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.c;

import java.io.Closeable;
import java.io.IOException;

public final class ab {

	private ab() {
	}

	/** Closes quietly; null is allowed. */
	public static void a(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
