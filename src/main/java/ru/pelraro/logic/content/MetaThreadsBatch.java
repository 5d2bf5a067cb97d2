/*
 * Carries one batch of meta threads together with a list of integer ids and a count. The lists are
 * stored as given, not copied, and the count is not checked against either list's size.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;

public class MetaThreadsBatch {

    @NonNull
    private final List<MetaThread> threads;

    @NonNull
    private final List<Integer> ids;

    private final int count;

    public MetaThreadsBatch(@NonNull List<MetaThread> threads, @NonNull List<Integer> ids, int count) {
        this.threads = threads;
        this.ids = ids;
        this.count = count;
    }

    @NonNull
    public List<MetaThread> getThreads() {
        return threads;
    }

    @NonNull
    public List<Integer> getIds() {
        return ids;
    }

    public int getCount() {
        return count;
    }
}
