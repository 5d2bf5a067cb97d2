/*
 * Fills a pooled Event on the caller's thread and queues it to one daemon thread, where the
 * current filtering strategy rewrites it and every current handler receives it, in logging order.
 * commit() is queued behind those events on the same thread, so it returns only after all earlier
 * events were handled and the handlers committed. Handlers and strategy can be replaced at any
 * time.
 */
package ru.pelraro.util.log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * First level of logging: builds pooled events on the calling thread, then on one background
 * thread passes each through the filtering strategy and on to every handler in turn.
 */
class CascadeLogHandler {
    /**
     * Most Event objects kept for reuse; any more in flight at once are made anew and dropped
     * after use.
     */
    private static final int POOL_SIZE = 64;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Logger");
            // Daemon, so a pending log queue never keeps the process from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });
    private final EventScheduler mScheduler = new EventScheduler();
    private volatile List<LogHandler> mHandlers = Collections.emptyList();
    private volatile FilteringStrategy<Event> mFilteringStrategy = FilteringStrategies.getNonModifyingFilteringStrategy();

    void v(String tag, String msg) {
        log(Level.V, tag, msg, null);
    }

    void v(String tag, String msg, Throwable throwable) {
        log(Level.V, tag, msg, throwable);
    }

    void d(String tag, String msg) {
        log(Level.D, tag, msg, null);
    }

    void d(String tag, String msg, Throwable throwable) {
        log(Level.D, tag, msg, throwable);
    }

    void i(String tag, String msg) {
        log(Level.I, tag, msg, null);
    }

    void i(String tag, String msg, Throwable throwable) {
        log(Level.I, tag, msg, throwable);
    }

    void w(String tag, String msg) {
        log(Level.W, tag, msg, null);
    }

    void w(String tag, String msg, Throwable throwable) {
        log(Level.W, tag, msg, throwable);
    }

    void e(String tag, String msg) {
        log(Level.E, tag, msg, null);
    }

    void e(String tag, String msg, Throwable throwable) {
        log(Level.E, tag, msg, throwable);
    }

    private void log(Level level, String tag, String msg, Throwable throwable) {
        // With no handlers nothing is built or queued, so logging before setHandlers costs almost
        // nothing.
        if (mHandlers.isEmpty()) {
            return;
        }
        // clean() wipes whatever a previous use left in the pooled event before the fields are
        // set; String.valueOf turns a null message into the text "null".
        Event event = mScheduler.obtain().clean()
                .setLevel(level)
                .setTag(tag)
                .setMessage(String.valueOf(msg))
                .setThrowable(throwable);
        if (throwable != null) {
            event.setThrowableMessage(throwable.getMessage());
        }
        event.schedule();
    }

    /**
     * Waits until the events logged so far have reached the handlers, then commits each handler.
     */
    void commit() {
        Future<?> done = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                for (LogHandler handler : mHandlers) {
                    handler.commit();
                }
            }
        });
        try {
            // Blocks the caller until the commit is done; an interrupt ends the wait early with
            // the flag set again.
            done.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Written straight to logcat rather than through the handlers.
            android.util.Log.e(Log.DBG_TAG_DEFAULT, "Cannot commit logs", e.getCause());
        }
    }

    void setHandlers(List<LogHandler> handlers) {
        // A read-only copy, so later changes to the caller's list do not reach the logger thread.
        mHandlers = Collections.unmodifiableList(new java.util.ArrayList<LogHandler>(handlers));
    }

    void setFilterStrategy(FilteringStrategy<Event> strategy) {
        mFilteringStrategy = strategy;
    }

    FilteringStrategy<Event> getFilteringStrategy() {
        return mFilteringStrategy;
    }

    private class EventScheduler extends PooledScheduler<Event> {
        EventScheduler() {
            super(mExecutor, POOL_SIZE);
        }

        @Override
        protected Event createDto(Schedulable schedulable) {
            return new Event(schedulable);
        }

        @Override
        protected void handle(Event event) {
            // The filter runs once per event, before any handler, so all handlers see the same
            // filtered event.
            Event filtered = mFilteringStrategy.filter(event);
            for (LogHandler handler : mHandlers) {
                // A failing handler is reported and skipped so the others still receive the event;
                // the event returns to the pool after this loop, so a handler must copy what it
                // wants to keep.
                try {
                    handler.log(filtered);
                } catch (RuntimeException e) {
                    android.util.Log.e(Log.DBG_TAG_DEFAULT, "Log handler failed", e);
                }
            }
        }
    }
}
