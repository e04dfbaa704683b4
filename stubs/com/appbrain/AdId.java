/*
 * Stand-in for the AppBrain ad SDK, which no registry serves: no ad can be had here.
 */
package com.appbrain;

public enum AdId {
	EXIT
}
