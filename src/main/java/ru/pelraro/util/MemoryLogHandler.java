/*
 * Keeps each event's text and its reported size in two parallel deques and trims from the front
 * after every append. getEntries copies the text deque under the same lock.
 */
package ru.pelraro.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ru.pelraro.util.log.Event;
import ru.pelraro.util.log.LogHandler;

/**
 * Keeps the latest log lines in memory up to a total size in bytes, dropping the oldest first.
 */
public class MemoryLogHandler implements LogHandler, LogBuffer {
    private final long mMaxSizeInBytes;
    private final Deque<String> mLines = new ArrayDeque<>();
    /**
     * Parallel to mLines: the n-th size belongs to the n-th line, so both are always removed
     * together.
     */
    private final Deque<Long> mSizes = new ArrayDeque<>();
    private long mSizeInBytes;

    public MemoryLogHandler(long maxSizeInBytes) {
        mMaxSizeInBytes = maxSizeInBytes;
    }

    @Override
    public synchronized void log(Event event) {
        long size = event.getSizeInBytes();
        mLines.addLast(event.toString());
        mSizes.addLast(size);
        mSizeInBytes += size;
        // Trims until the total fits. With a limit of 100 and sizes 40, 40, 40, the first line
        // goes and 80 remains. An event larger than the limit on its own removes itself too,
        // leaving nothing.
        while (mSizeInBytes > mMaxSizeInBytes && !mLines.isEmpty()) {
            mLines.removeFirst();
            mSizeInBytes -= mSizes.removeFirst();
        }
    }

    @Override
    public void commit() {
    }

    @Override
    public synchronized List<String> getEntries() {
        return new ArrayList<>(mLines);
    }
}
