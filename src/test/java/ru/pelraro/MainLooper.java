/*
 * Polls a condition for up to the given time. The main looper is idled before each check, and the
 * loop sleeps 20 ms between checks so background threads can post their answers.
 */
package ru.pelraro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits in tests for the app's background commands: runs the main looper until their answers have made the
 * condition true.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void waitFor(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() >= deadline) {
                // fail() throws, so after the deadline the loop ends here.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
