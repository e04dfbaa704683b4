/*
 * Stand-in for a helper of the AppBrain SDK, which no registry serves; p of this project calls it.
 */
package com.appbrain.c;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class ah {

	private static final ScheduledExecutorService a = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "ah");
					thread.setDaemon(true);
					return thread;
				}
			});

	private ah() {
	}

	/** Runs the task on a background thread after the delay. */
	public static void a(Runnable task, long delayMillis) {
		a.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}
}
