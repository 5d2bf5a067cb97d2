/*
 * Gives the Facebook SDK its own thread pool, whose failures are logged instead of thrown. The
 * pool sizes from the processor count: processors+1 core threads, up to 2*processors+1 threads and
 * a one-second keep-alive. With 4 processors, that is 5 core and 9 maximum threads.
 */
package ru.pelraro.setup;

import android.support.annotation.NonNull;

import com.facebook.FacebookSdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.util.log.Log;

public class SetUpFacebookSdk implements SetUpStep {

    private final static Log log = Log.getLog(SetUpFacebookSdk.class);

    @Override
    public void setUp(@NonNull MailApplication application) {
        FacebookSdk.setExecutor(createExecutor());
    }

    private Executor createExecutor() {
        final int availableProcessorCount = Runtime.getRuntime().availableProcessors();
        // Bounded to 128 tasks. Once the core threads are busy, tasks wait here, and threads
        // beyond the core size start only when the queue is full.
        final BlockingQueue<Runnable> otherThreadsWorkQueue = new LinkedBlockingQueue<>(128);
        RejectedTaskHandler rejectedHandler = new RejectedTaskHandler();
        return new SafeThreadPoolExecutor(availableProcessorCount + 1, (availableProcessorCount * 2) + 1, 1, TimeUnit.SECONDS, otherThreadsWorkQueue, rejectedHandler);
    }

    private static class SafeThreadPoolExecutor extends ThreadPoolExecutor {

        public SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        @Override
        public void execute(Runnable command) {
            try {
                // Tasks passed to execute are wrapped before queuing, so a Throwable from a task
                // is logged at debug level.
                super.execute(new RunnableWrapper(command));
            } catch (RuntimeException e) {
                // A RuntimeException from submission is logged and swallowed, so a caller of
                // execute never sees it.
                log.d("FB throw unchecked exception : ", e);
            }
        }
    }

    private static class RejectedTaskHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The rejected task is dropped without running, and the caller gets no exception.
            log.w("FacebookAnalytics Executor rejectedExecution");
        }
    }

    private static final class RunnableWrapper implements Runnable {

        private final Runnable mWrapped;

        private RunnableWrapper(Runnable runnable) {
            mWrapped = runnable;
        }

        @Override
        public void run() {
            try {
                mWrapped.run();
            } catch (Throwable e) {
                log.d("FB throw unchecked exception : ", e);
            }
        }
    }
}
