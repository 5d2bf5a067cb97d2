/*
 * Factory for two handlers, each dropping events below its own level: one prints each event to
 * logcat at once, the other appends each event's text as a line to a buffered file writer that
 * commit() flushes.
 */
package ru.pelraro.util.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Log handlers that write events at or above a level to logcat or to rotating files.
 */
public class LogHandlers {
    static final String LOG_FILE_PREFIX = "log";
    static final String LOG_FILE_SUFFIX = ".txt";

    private LogHandlers() {
    }

    public static LogHandler newAdbLogHandler(Level level) {
        return new AdbLogHandler(level);
    }

    /**
     * Writes to dir/log0.txt; when it grows past maxFileSize bytes it becomes log1.txt and so on,
     * keeping at most filesCount files.
     */
    public static LogHandler newFileLogHandler(Level level, String dir, long maxFileSize, int filesCount) throws IOException {
        return new FileLogHandler(level, new File(dir), maxFileSize, filesCount);
    }

    private static class AdbLogHandler implements LogHandler {
        private final Level mLevel;

        AdbLogHandler(Level level) {
            mLevel = level;
        }

        @Override
        public void log(Event event) {
            if (!event.getLevel().isLoggable(mLevel)) {
                return;
            }
            String msg = event.getMessage();
            if (event.getThrowable() != null) {
                // A throwable's stack trace goes on the lines below the message.
                msg = msg + '\n' + android.util.Log.getStackTraceString(event.getThrowable());
            }
            // The level's android priority picks the logcat severity.
            android.util.Log.println(event.getLevel().getPriority(), event.getTag(), msg);
        }

        @Override
        public void commit() {
        }
    }

    private static class FileLogHandler implements LogHandler {
        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final Level mLevel;
        private final File mDir;
        private final long mMaxFileSize;
        private final int mFilesCount;
        private Writer mWriter;
        private long mWritten;

        FileLogHandler(Level level, File dir, long maxFileSize, int filesCount) throws IOException {
            mLevel = level;
            mDir = dir;
            mMaxFileSize = maxFileSize;
            // At least one file is kept, even for zero or negative filesCount.
            mFilesCount = Math.max(1, filesCount);
            // A missing directory is created; if that fails the constructor throws.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create log directory " + dir);
            }
            open();
        }

        private File file(int index) {
            return new File(mDir, LOG_FILE_PREFIX + index + LOG_FILE_SUFFIX);
        }

        private void open() throws IOException {
            File current = file(0);
            // Starts from the current size of log0.txt, so a restarted app keeps appending and
            // rotates on the combined size; a file that does not exist counts as 0.
            mWritten = current.length();
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(current, true), UTF8));
        }

        /**
         * For example with filesCount 3: log2 is deleted, log1 becomes log2, log0 becomes log1,
         * and a new empty log0 is opened. With filesCount 1 the only file is deleted and started
         * again.
         */
        private void rotate() throws IOException {
            mWriter.close();
            file(mFilesCount - 1).delete();
            for (int i = mFilesCount - 2; i >= 0; i--) {
                file(i).renameTo(file(i + 1));
            }
            open();
        }

        @Override
        public void log(Event event) {
            if (!event.getLevel().isLoggable(mLevel)) {
                return;
            }
            try {
                // The size is checked before each write, so a file may pass maxFileSize by up to
                // one event.
                if (mWritten >= mMaxFileSize) {
                    rotate();
                }
                mWriter.write(event.toString());
                mWriter.write('\n');
                // Counts the event's size plus one for the newline; this count, not the file
                // length, drives rotation.
                mWritten += event.getSizeInBytes() + 1;
            } catch (IOException e) {
                android.util.Log.e(Log.DBG_TAG_DEFAULT, "Cannot write log file", e);
            }
        }

        @Override
        public void commit() {
            try {
                // Until this flush, text may still sit in the buffer and not on disk.
                mWriter.flush();
            } catch (IOException e) {
                android.util.Log.e(Log.DBG_TAG_DEFAULT, "Cannot flush log file", e);
            }
        }
    }
}
