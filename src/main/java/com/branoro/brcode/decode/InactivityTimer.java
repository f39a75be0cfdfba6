/*
 * Finishes the activity once 300 seconds pass without a call to restart(). Each restart cancels
 * the pending finish task and schedules a new one on a single daemon thread. shutdown() cancels
 * the task and stops the executor, after which restart() is rejected.
 */
package com.branoro.brcode.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity.
 */
public final class InactivityTimer {

	private static final int TIMEOUT_SECONDS = 300;

	private final Activity activity;
	private final ScheduledExecutorService executor;
	private ScheduledFuture<?> future = null;

	private static final class DaemonThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			// As a daemon thread, the timer thread does not keep the JVM running.
			thread.setDaemon(true);
			return thread;
		}
	}

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		restart();
	}

	public void restart() {
		cancelPending();
		future = executor.schedule(new FinishListener(activity), TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	private void cancelPending() {
		if (future != null) {
			// Passing true interrupts the task if it is already running.
			future.cancel(true);
			future = null;
		}
	}

	public void shutdown() {
		cancelPending();
		executor.shutdown();
	}

}
