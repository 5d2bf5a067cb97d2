/*
 * Holds one helper's state for one account and cannot be changed: a boolean flag, a timestamp, and
 * the number of times the helper was shown and closed.
 */
package ru.pelraro.logic.helpers;

public class HelperState {
    private final boolean state;
    /**
     * Milliseconds; HelperStateStore sets it to System.currentTimeMillis() on every applied
     * change, and a record from the server supplies its own value.
     */
    private final long time;
    private final int showCount;
    private final int closeCount;

    public HelperState(boolean state, long time, int showCount, int closeCount) {
        this.state = state;
        this.time = time;
        this.showCount = showCount;
        this.closeCount = closeCount;
    }

    public boolean getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public int getShowCount() {
        return showCount;
    }

    public int closeCount() {
        return closeCount;
    }
}
