package com.solvalio.pdfStudio.util;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

/**
 * Counts down to a fixed expiry time and reports to the listener once a minute on the Swing event
 * thread.
 */
public class ExpiryTimer {

	/**
	 * The length of the trial period.
	 */
	public static final long TRIAL_DAYS = 14L;
	public static final Duration TRIAL_PERIOD = Duration.ofDays(TRIAL_DAYS);

	/**
	 * How often the countdown updates (1 minute).
	 */
	private static final int UPDATE_INTERVAL_MS = 60 * 1_000;

	/**
	 * The listener to get countdown updates.
	 */
	private final BoundsListener listener;

	/**
	 * The timer driving countdown updates.
	 */
	private Timer timer;

	/**
	 * The system time when the period expires.
	 */
	private long expiryTime = -1;

	/**
	 * Constructs a new instance with given update listener.
	 *
	 * @param listener the update listener
	 */
	public ExpiryTimer(BoundsListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}
		this.listener = listener;
	}

	/**
	 * Sets the expiry time and updates the countdown, if it is currently running.
	 *
	 * @param time expiry system time (0-epoch millis)
	 */
	public void setExpiryTime(long time) {
		expiryTime = time;
		// A new time is pushed at once only while running; otherwise the listener first sees it
		// when start is called.
		if (timer != null && timer.isRunning()) {
			notifyListener();
		}
	}

	/**
	 * Starts or restarts the countdown timer. The time that the countdown expires
	 * must be set before this method is called.
	 */
	public void start() {
		// While the expiry time is unset (still -1), start does nothing.
		if (expiryTime < 0) {
			return;
		}

		// Stopping first ensures a restart never leaves two timers firing.
		stop();
		timer = new Timer(UPDATE_INTERVAL_MS, e -> notifyListener());
		// A zero initial delay gives the listener values at once instead of a minute later.
		timer.setInitialDelay(0);
		timer.start();
	}

	/**
	 * Stops the countdown.
	 */
	public void stop() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Checks if the countdown is running.
	 *
	 * @return true if the countdown is running, false otherwise
	 */
	public boolean isRunning() {
		return timer != null && timer.isRunning();
	}

	/**
	 * Utility to find the difference a future system timestamp and current system
	 * time. If entered time is already past expired, returns 0. Never throws!
	 *
	 * @param futureTime expected to be a future system timestamp of expiration
	 *                   (from system is in milliseconds since 0-epoch)
	 * @return the difference, or 0 if the given time has already passed
	 */
	public static long remainingMillis(long futureTime) {
		long difference = futureTime - System.currentTimeMillis();
		return Math.max(0, difference);
	}

	/**
	 * Sends the latest values to the listener.
	 */
	private void notifyListener() {
		final long remainingMillis = remainingMillis(expiryTime);
		// Seconds are dropped; e.g. 90,061,000 ms gives 1 day, 1 hour and 1 minute.
		final long days = TimeUnit.MILLISECONDS.toDays(remainingMillis);
		final long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis) % 24;
		final long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) % 60;

		listener.onBoundsChanged(remainingMillis, days, hours, minutes);
		// Once expired, the final all-zero update is followed by stopping the timer and calling
		// onReset.
		if (remainingMillis <= 0) {
			stop();
			listener.onReset();
		}
	}

}
