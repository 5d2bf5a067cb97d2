/*
 * A base for commands that merge one chunk of paged items into the database. load copies the
 * chunk, sorts it with the comparator of the adapter the subclass supplies through createMerger,
 * and has a ContentMerger merge it. The merger is also told whether this chunk is the first and
 * whether the whole set is complete. The response carries the sorted items, their count and the
 * merge result. A response that holds an exception is turned into a thrown RuntimeException, and
 * onExecute returns the response itself.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public abstract class MergeChunkToDb<P extends MergeChunkToDb.ChunkParams<T>, T extends Identifier<?>, ID> extends DatabaseCommand<P, T, ID> {

    public MergeChunkToDb(Context context, Class<T> entityClass, P params) {
        super(context, entityClass, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    protected AsyncDbHandler.CommonResponse<T, ID> executeQuery(CommandContext context) {
        // Throwing here makes a failed merge reach the caller of onExecute as an exception instead
        // of as an error response.
        AsyncDbHandler.CommonResponse<T, ID> result = super.executeQuery(context);
        if (result != null && result.hasException()) {
            throw new RuntimeException("Merge to DB failed", result.getException());
        }
        return result;
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return executeQuery(context);
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> load(Dao<T, ID> dao) {
        // Copied so that the sort below does not reorder the list held by the params.
        List<T> items = new ArrayList<>(((ChunkParams<T>) getParams()).getItems());
        boolean isFinalChunk = mergeChunk(dao, items);
        // The third value is the boolean returned by merge, which is stored here as isFinalChunk.
        return new AsyncDbHandler.CommonResponse<>(items, items.size(), isFinalChunk);
    }

    private boolean mergeChunk(Dao<T, ID> dao, List<T> items) {
        ContentMerger merger = new ContentMerger<>(((ChunkParams<T>) getParams()).isFirst(),
                ((ChunkParams<T>) getParams()).isComplete(), createMerger(dao));
        // The chunk is sorted with the adapter's own comparator before it is handed to merge.
        Collections.sort(items, merger.getAdapter().getComparator());
        return merger.merge(items);
    }

    /**
     * Subclasses supply the adapter, built over the given DAO, whose comparator orders the chunk.
     */
    protected abstract ContentMerger.MergeAdapter<?, T> createMerger(Dao<T, ID> dao);

    /**
     * Holds one chunk: its items, its account, whether it is the first chunk, whether the data set
     * is complete, and the optional bounds fromId and toId.
     */
    public static class ChunkParams<T> {
        private final List<T> items;
        private final String account;
        private final boolean first;
        private final boolean complete;
        @Nullable
        private final String fromId;
        @Nullable
        private final String toId;

        public ChunkParams(List<T> items, String account, boolean first, boolean complete, @Nullable String fromId, @Nullable String toId) {
            this.items = items;
            this.account = account;
            this.first = first;
            this.complete = complete;
            this.fromId = fromId;
            this.toId = toId;
        }

        public ChunkParams(List<T> items, String account) {
            // Describes a single chunk that is both first and complete, with no id bounds.
            this(items, account, true, true, null, null);
        }

        public ChunkParams(List<T> items, LoadMailsParams<?> params, int chunksLoaded) {
            // The chunk is first only when no chunk has been loaded yet, and complete only for a
            // page at offset 0 that came back shorter than the limit; e.g. offset 0, limit 50 and
            // 30 items give complete, while 50 items or any nonzero offset do not.
            this(items, params.getAccount(), chunksLoaded == 0, params.getOffset() == 0 && items.size() < params.getLimit(), null, null);
        }

        public String getAccount() {
            return account;
        }

        public List<T> getItems() {
            return items;
        }

        public boolean isComplete() {
            return complete;
        }

        public boolean isFirst() {
            return first;
        }

        @Nullable
        public String getFromId() {
            return fromId;
        }

        @Nullable
        public String getToId() {
            return toId;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChunkParams)) return false;
            ChunkParams<?> that = (ChunkParams<?>) o;
            // Equality compares every field, and the item lists are compared through List.equals,
            // element by element.
            return first == that.first &&
                    complete == that.complete &&
                    Objects.equals(items, that.items) &&
                    Objects.equals(account, that.account) &&
                    Objects.equals(fromId, that.fromId) &&
                    Objects.equals(toId, that.toId);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, so equal params produce equal hashes.
            return Objects.hash(items, first, complete, account, fromId, toId);
        }
    }

}
