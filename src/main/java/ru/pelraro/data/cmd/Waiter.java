/*
 * mark records a reference point, and await blocks relative to it and reports the outcome as a
 * boolean.
 */
package ru.pelraro.data.cmd;

public interface Waiter {
	void mark();

	boolean await();
}
