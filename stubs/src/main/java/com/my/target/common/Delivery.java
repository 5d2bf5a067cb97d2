// Stand-in for the myTarget ad SDK (not used here): how the stand-ins report a load. The SDK calls back on the main
// thread; a load started off the main thread (a command waiting for the answer) is answered at once on its own
// thread, so the waiting thread is not left hanging on the main one.
package com.my.target.common;

import android.os.Handler;
import android.os.Looper;

public final class Delivery {
    private Delivery() {
    }

    public static void deliver(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }
}
