/*
 * Waiter whose await blocks until at least interval milliseconds of uptime have passed since the
 * last mark, and returns at once if that time has already passed.
 */
package ru.pelraro.data.cmd;

import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MinIntervalWaiter implements Waiter {

	private final long interval;
	private long startTime;
	private final CountDownLatch latch = new CountDownLatch(1);

	public MinIntervalWaiter(long interval) {
		this.interval = interval;
	}

	@Override
	public synchronized void mark() {
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public synchronized boolean await() {
		long stopTime = startTime + interval;
		final long currentTime = SystemClock.uptimeMillis();
		if (currentTime < stopTime) {
			try {
				// Nothing here counts this latch down, so the call acts as a timed sleep. With
				// mark at 1000, interval 500 and now 1200, it waits 300 ms. An interrupt makes
				// await return false.
				latch.await(stopTime - currentTime, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}
}
