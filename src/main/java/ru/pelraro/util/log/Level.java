/*
 * Each level carries its android.util.Log priority, and isLoggable compares levels by declaration
 * order.
 */
package ru.pelraro.util.log;

/**
 * Log levels from the most to the least verbose; ALL lets every level through. The names are the
 * letters printed in a log line, e.g. "D/".
 */
public enum Level {
    /**
     * An event at ALL passes only a handler set to ALL, and is printed with the VERBOSE priority.
     */
    ALL(android.util.Log.VERBOSE),
    V(android.util.Log.VERBOSE),
    D(android.util.Log.DEBUG),
    I(android.util.Log.INFO),
    W(android.util.Log.WARN),
    E(android.util.Log.ERROR);

    private final int mPriority;

    Level(int priority) {
        mPriority = priority;
    }

    /**
     * The android.util.Log priority of this level.
     */
    int getPriority() {
        return mPriority;
    }

    /**
     * True if an event of this level passes a handler set to the given minimum level.
     */
    boolean isLoggable(Level minLevel) {
        // For example W.isLoggable(D) is true and D.isLoggable(W) is false.
        return compareTo(minLevel) >= 0;
    }
}
