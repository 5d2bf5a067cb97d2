// Stand-in for Firebase Performance Monitoring (Google's Firebase SDK, not used here): traces are taken and go nowhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static FirebasePerformance instance;

    public static synchronized FirebasePerformance getInstance() {
        // This stub needs no initialized FirebaseApp; the library throws when the default
        // FirebaseApp is not initialized.
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
