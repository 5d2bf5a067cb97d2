/*
 * Closes Closeable objects so that an IOException from close is logged as a warning and swallowed
 * rather than thrown.
 */
package ru.pelraro.utils;

import java.io.Closeable;
import java.io.IOException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Closing streams where a failure to close must not replace the result.
 */
@LogConfig(logLevel = Level.D, logTag = "IoUtils")
public class IoUtils {
    private static final Log LOG = Log.getLog(IoUtils.class);

    private IoUtils() {
    }

    /**
     * Closes the stream (if any); a failure is logged.
     */
    public static void close(Closeable closeable) {
        // A null stream is a no-op, so a finally block can pass a stream that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.w("Cannot close " + closeable, e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
