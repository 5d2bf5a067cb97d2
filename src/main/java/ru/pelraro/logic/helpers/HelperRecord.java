/*
 * Immutable value set once through the constructor and read back through getters, with no checks
 * on the id, time or counts.
 */
package ru.pelraro.logic.helpers;

/**
 * One helper's state as the server keeps it for an account: helper id, flag, last change time in
 * milliseconds, and how many times the helper was shown and closed.
 */
public class HelperRecord {
    private final int id;
    private final boolean state;
    private final long time;
    private final int showCount;
    private final int closeCount;

    /**
     * Both counts are int and follow the time, so swapping showCount and closeCount in a call
     * still compiles.
     */
    public HelperRecord(int id, boolean state, long time, int showCount, int closeCount) {
        this.id = id;
        this.state = state;
        this.time = time;
        this.showCount = showCount;
        this.closeCount = closeCount;
    }

    public int getId() {
        return id;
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

    public int getCloseCount() {
        return closeCount;
    }
}
