/*
 * A thread pool fixed at two threads with an unbounded priority queue, so extra tasks wait instead
 * of starting more threads. PriorityThreadFactory makes the threads at background priority, and
 * both may stop after 30 s idle because core timeout is on. Queued tasks are ordered by their
 * compareTo, so they must be PriorityTask objects handed to execute.
 */
package ru.pelraro.filemanager.loaders;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs thumbnail tasks on two background threads, waiting tasks ordered by their priority; a task
 * still waiting can be taken back with remove. Idle threads end after 30 s.
 */
public class AsyncExecutor extends ThreadPoolExecutor {

    private static final int THREADS = 2;

    public AsyncExecutor() {
        super(THREADS, THREADS, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
        // Without this the two core threads would stay alive despite the 30 s keep-alive.
        allowCoreThreadTimeOut(true);
    }

    /**
     * A task that can be ordered against the others and cancelled.
     */
    public interface PriorityTask extends Runnable, Comparable<PriorityTask> {

        int getPriority();

        void cancel();

        Long getId();
    }

    /**
     * Makes daemon threads that run at the given Linux thread priority, e.g.
     * Process.THREAD_PRIORITY_BACKGROUND.
     */
    public static class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final int priority;

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set inside the new thread because setThreadPriority changes the calling
                    // thread.
                    Process.setThreadPriority(priority);
                    runnable.run();
                }
            }, "Thumbnails #" + count.incrementAndGet());
            // Daemon threads do not keep the process from ending.
            thread.setDaemon(true);
            return thread;
        }
    }
}
