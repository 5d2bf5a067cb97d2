/*
 * Posts a wrapped runnable to a main-thread handler and returns the wrapper as its cancel handle.
 * The wrapper's done flag stops a cancelled or already-run task from running.
 */
package ru.pelraro.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay; the task can be cancelled until it has run.
 */
public class DelayedExecutor {

    /**
     * Bound to the main looper, so tasks run on the main thread whichever thread calls schedule.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A scheduled run.
     */
    public interface Task {
        /**
         * Keeps the task from running if it has not run yet.
         */
        void cancel();

        /**
         * True once the task has run or been cancelled.
         */
        boolean isDone();
    }

    public Task schedule(long delayMillis, Runnable runnable) {
        ScheduledRun task = new ScheduledRun(runnable);
        handler.postDelayed(task, delayMillis);
        return task;
    }

    private class ScheduledRun implements Runnable, Task {
        private final Runnable runnable;
        private volatile boolean done;

        ScheduledRun(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Checked here as well as removed in cancel, so a cancel made before this check still
            // stops the run. Done is set before the task runs, so isDone is already true while it
            // runs.
            if (!done) {
                done = true;
                runnable.run();
            }
        }

        @Override
        public void cancel() {
            done = true;
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isDone() {
            return done;
        }
    }
}
