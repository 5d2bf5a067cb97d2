/*
 * Wraps the handler that was in place before it, so the crash is logged first and then handled as
 * before.
 */
package ru.pelraro.util.log;

/**
 * Logs an uncaught exception and flushes the log handlers before passing the crash on to the
 * previous handler.
 */
class MailExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Log LOG = Log.getLog(MailExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler mDelegate;

    MailExceptionHandler(Thread.UncaughtExceptionHandler delegate) {
        mDelegate = delegate;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LOG.e("Uncaught exception in thread " + thread.getName(), throwable);
            Log.commit();
        } finally {
            if (mDelegate != null) {
                mDelegate.uncaughtException(thread, throwable);
            }
        }
    }
}
