/*
 * All three methods perform the same check: an instance test and then a cast. A host of the wrong
 * type fails at once, with a message naming both the host and the missing type.
 */
package ru.pelraro.utils;

/**
 * Finds the interface a host (an activity, a view, an item) is expected to implement, failing
 * loudly when it does not.
 */
public class ActivityLocator {

    private ActivityLocator() {
    }

    /**
     * @throws IllegalStateException if the host is not a T
     */
    public static <T> T locate(Object host, Class<T> type) {
        return checkedCastTo(host, type);
    }

    public static <T> T castTo(Object host, Class<T> type) {
        return checkedCastTo(host, type);
    }

    public static <T> T checkedCastTo(Object host, Class<T> type) {
        if (!type.isInstance(host)) {
            // A null host is never an instance, so it throws here as well.
            throw new IllegalStateException(host + " must implement " + type.getName());
        }
        return type.cast(host);
    }
}
