/*
 * Holds one process-wide tracker, created on first getInstance as the concrete
 * ru.pelraro.util.analytics.SessionTracker and shared from then on. The short entry points only
 * forward: track to markWasInUi, clear to flushSession, onReportShown to onErrorSeenByUser. The
 * crash wrapper calls onAppCrashed and then the original handler. The add methods receive byte
 * counts of API and ad traffic, sent and received, for the subclass to record.
 */
package ru.pelraro.utils.session;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Counts what happens during one run of the app (UI shown, errors, crashes, traffic) for the
 * session report. One instance per process, see getInstance.
 */
public abstract class SessionTracker {

    private static SessionTracker sInstance;

    /**
     * Synchronized so that two threads making the first call create only one tracker. The
     * application context is passed on rather than the caller's, so a short-lived context such as
     * an Activity is not held for the life of the process.
     */
    public static synchronized SessionTracker getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ru.pelraro.util.analytics.SessionTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The app came to the foreground: this session is a user session.
     */
    public void track() {
        markWasInUi();
    }

    /**
     * Reports the session kept from the previous run and starts keeping this one.
     */
    public void clear() {
        flushSession();
    }

    /**
     * An error report shown to the user.
     */
    public void onReportShown() {
        onErrorSeenByUser();
    }

    /**
     * Counts the crash before handing it on to the given handler.
     */
    public Thread.UncaughtExceptionHandler wrapUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler handler) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The finally block makes the original handler run even if counting the crash
                // throws. A null handler means the crash is only counted.
                try {
                    onAppCrashed();
                } finally {
                    if (handler != null) {
                        handler.uncaughtException(thread, throwable);
                    }
                }
            }
        };
    }

    public abstract void markWasInUi();

    public abstract void onErrorSeenByUser();

    public abstract void onAppCrashed();

    public abstract void addApiTx(long txBytes);

    public abstract void addApiTxSend(long txBytes);

    public abstract void addApiRx(long rxBytes);

    public abstract void addAdSlotTx(long txBytes);

    public abstract void addAdSlotRx(long rxBytes);

    public abstract void addAdLinkTx(long txBytes);

    public abstract void addAdLinkRx(long rxBytes);

    public abstract void flushSession();
}
