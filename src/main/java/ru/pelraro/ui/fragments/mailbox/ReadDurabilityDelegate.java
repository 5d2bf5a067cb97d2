/*
 * Measures how long an opened message is read. The timer starts only after both onResume and
 * onMessageOpened have been called, in either order, and stopReading stops it. No method here sets
 * either flag back to false. After the first start, any later onResume or onMessageOpened restarts
 * the timer whenever it is not already running.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logTag = "ReadDurabilityDelegate", logLevel = Level.D)
public class ReadDurabilityDelegate {
	private static final Log LOG = Log.getLog(ReadDurabilityDelegate.class);
	private TimeUtils.Timer timer;
	private boolean messageOpened = false;
	private boolean visibilityResumed = false;

	public ReadDurabilityDelegate() {
		timer = new TimeUtils.Timer();
	}

	public void onResume() {
		visibilityResumed = true;
		startReadingIfReady();
	}

	public void onMessageOpened() {
		messageOpened = true;
		startReadingIfReady();
	}

	private void startReadingIfReady() {
		// The isInProgress check keeps a repeated call from resetting a timer that is already
		// running.
		if (visibilityResumed && messageOpened && !timer.isInProgress()) {
			LOG.i("Start reading message");
			timer.restart();
		}
	}

	/**
	 * @return true if was reading, false otherwise
	 */
	public boolean stopReading() {
		if (timer.isInProgress()) {
			LOG.i("Stop reading message");
			timer.stop();
			return true;
		}
		return false;
	}

	/**
	 * Reads the elapsed time from the timer, whether it is running or stopped.
	 */
	public long getReadDuration() {
		return timer.timeElapsed();
	}
}
