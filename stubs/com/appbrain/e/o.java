/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.e;

import java.io.IOException;

/** Thrown by f for a malformed stream. */
public final class o extends IOException {

	public o(Throwable cause) {
		super(cause);
	}
}
