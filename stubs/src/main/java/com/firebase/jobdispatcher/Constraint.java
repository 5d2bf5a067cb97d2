// Stand-in for Firebase JobDispatcher's Constraint values (the library is not served by Maven Central).
package com.firebase.jobdispatcher;

final class Constraint {
    static final int ON_UNMETERED_NETWORK = 1;
    static final int ON_ANY_NETWORK = 2;
    static final int DEVICE_CHARGING = 4;

    private Constraint() {
    }
}
