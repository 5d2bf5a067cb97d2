// Stand-in for Firebase JobDispatcher's Trigger factory (the library is not served by Maven Central).
package com.firebase.jobdispatcher;

public final class Trigger {
    /**
     * Here NOW is a 0 to 30 second window, not an immediate trigger.
     */
    static final JobTrigger NOW = new JobTrigger(0, 30);

    private Trigger() {
    }

    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
