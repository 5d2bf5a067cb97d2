/*
 * Runs a callback with exponential backoff on the main looper. schedule runs the callback
 * immediately with a fresh task, starting the delay at 5 seconds. Each retry() posts the next run
 * after the current delay and doubles it, until the delay passes 300 seconds. cancelAll drops
 * every post pending on the scheduler's handler.
 */
package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class RetryTask {
    private final RetryScheduler scheduler;
    private final long maxDelaySeconds;
    private long delay;
    private final RetryCallback callback;

    private RetryTask(RetryScheduler scheduler, long maxDelaySeconds, long delay, RetryCallback callback) {
        this.scheduler = scheduler;
        this.maxDelaySeconds = maxDelaySeconds;
        this.delay = delay;
        this.callback = callback;
    }

    public void retry() {
        // Retries run after 5, 10, 20, 40, 80 and 160 seconds. The next delay, 320 seconds,
        // exceeds the 300-second cap, so at most six retries are posted per task.
        if (delay <= TimeUnit.SECONDS.toMillis(maxDelaySeconds)) {
            scheduler.postTask(this, delay);
            delay *= 2;
        }
    }

    public static class RetryScheduler {

        private Handler handler = new Handler(Looper.getMainLooper());

        private void postTask(final RetryTask task, long delay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.callback.execute(task);
                }
            }, delay);
        }

        public void schedule(RetryCallback callback) {
            RetryTask task = new RetryTask(RetryScheduler.this, 300, TimeUnit.SECONDS.toMillis(5), callback);
            task.callback.execute(task);
        }

        public void cancelAll() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface RetryCallback {
        void execute(RetryTask task);
    }
}
