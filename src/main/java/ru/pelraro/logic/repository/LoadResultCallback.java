/*
 * Lets PagedLoader.loadAsync hand a finished read back to its caller.
 */
package ru.pelraro.logic.repository;

import ru.pelraro.logic.content.TripleFlags;

/**
 * Callback that receives one loaded result together with its token, paging flag and extra flags.
 */
public interface LoadResultCallback<R> {
    void onResult(long token, R messages, boolean hasMore, TripleFlags extras);
}
