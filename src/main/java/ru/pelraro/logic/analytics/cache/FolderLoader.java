/*
 * Contract for a cache-backed folder source that reports an item count for an identifier and
 * asynchronously loads that many items.
 */
package ru.pelraro.logic.analytics.cache;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.mailbox.cmd.CommandResultFuture;

public interface FolderLoader<ID, T> {
    int count(AccessCallBackHolder holder, ID id);

    /**
     * The count argument can be taken from count(), giving a load of everything reported for the
     * same identifier.
     */
    CommandResultFuture<List<T>> loadFromCache(AccessCallBackHolder holder, ID id, int count);
}
