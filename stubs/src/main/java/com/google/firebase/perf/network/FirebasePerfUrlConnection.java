// Stand-in for Firebase Performance's URLConnection instrumentation (Google's Firebase SDK, not used here): hands the
// connection back as is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
