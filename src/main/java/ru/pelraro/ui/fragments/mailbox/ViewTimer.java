/*
 * Accumulates how long something has been on screen, alongside a start time, a frequency and a
 * threshold in milliseconds. Callers add viewed intervals with addViewedMillis and compare the
 * running total against the threshold.
 */
package ru.pelraro.ui.fragments.mailbox;

public class ViewTimer {

	private long viewedMillis;
	private long startMillis;
	private int frequency;
	private int threshold;

	public ViewTimer(long startMillis) {
		this.startMillis = startMillis;
		frequency = 5;
		// Fixed at 500 ms with no setter, so every timer uses the same bar unless this default
		// changes.
		threshold = 500;
	}

	public void addViewedMillis(long viewedMillis) {
		this.viewedMillis += viewedMillis;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getViewedMillis() {
		return viewedMillis;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getThreshold() {
		return threshold;
	}

	@Override
	public String toString() {
		// Reports the total in seconds. For example, 1500 viewed millis gives "1.5".
		return "" + viewedMillis * 1.0 / 1000;
	}
}
