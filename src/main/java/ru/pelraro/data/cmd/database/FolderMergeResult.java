/*
 * A read-only view of one chunk merge's outcome: the continue flag and the item events, each of
 * which can be replayed through ItemEvent.dispatch.
 */
package ru.pelraro.data.cmd.database;

import java.util.List;

/**
 * What merging one chunk of a folder's items into the database gave: whether items beyond the
 * chunk are still to be merged (false once the chunk met the stored items) and the log of item
 * changes it made.
 */
public interface FolderMergeResult<T> {

    boolean hasMore();

    List<ItemEvent<T>> getItems();
}
