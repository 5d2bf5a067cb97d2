/*
 * Creates threads named prefix#n with a fixed priority, numbering them 0, 1, 2 and so on within
 * each factory instance.
 */
package ru.pelraro.arbiter;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger(0);
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    public NamedThreadFactory(String namePrefix) {
        this(namePrefix, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r,  namePrefix + "#" + threadCounter.getAndIncrement());
        // setPriority throws IllegalArgumentException for a value outside MIN_PRIORITY to
        // MAX_PRIORITY.
        thread.setPriority(priority);
        return thread;
    }
}
