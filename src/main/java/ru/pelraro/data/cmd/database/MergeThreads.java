/*
 * Merges one chunk of a folder's threads through a ContentMerger adapter. The adapter's stored
 * side is the account's threads that have a representation in the folder, read afresh and sorted
 * by getComparator on every call. Insert, change and "unchanged" callbacks all go through store(),
 * which writes the thread row and replaces its representations in this folder. Removals delete
 * only the representations in this folder, never thread rows. load runs the merge in one cache
 * batch, then wraps the has-more flag and the received threads into a ThreadMergeResult.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Merges a chunk of the threads of one folder into the database, in thread order: a new thread is
 * stored with its representations in the folder, a stored one takes the server's row (keeping its
 * row id) and its representation in the folder is replaced, and the threads the server no longer
 * has in the folder lose their representation there. The response's obj is the ThreadMergeResult.
 */
public class MergeThreads extends MergeChunkToDb<MergeThreads.Params, MailThread, Integer> {

    public MergeThreads(Context context, Params params) {
        super(context, MailThread.class, params);
    }

    /**
     * The merge's cache writes make one batch, as the other thread merges do: the list that the change wakes reads
     * the representations' index, which reaches the cache with the batch's end.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailThread, Integer> load(Dao<MailThread, Integer> dao) {
        CacheManager cache = CommonDataManager.getInstance(getAppContext()).getObjectCache();
        AsyncDbHandler.CommonResponse<MailThread, Integer> response;
        try {
            cache.beginBatch();
            response = super.load(dao);
        } finally {
            cache.endBatch();
        }
        // The parent's obj is read as the has-more flag. Anything other than Boolean.TRUE, null
        // included, counts as false.
        boolean hasMore = Boolean.TRUE.equals(response.getObj());
        // The threads passed on are the params' items, the same objects that store() gave an
        // account and a generated id during the merge.
        return new AsyncDbHandler.CommonResponse<MailThread, Integer>(new ThreadMergeResult(hasMore, getParams().getItems()));
    }

    @Override
    protected ContentMerger.MergeAdapter<String, MailThread> createMerger(final Dao<MailThread, Integer> dao) {
        final Dao<MailThreadRepresentation, Integer> representationDao = getTypedDao(MailThreadRepresentation.class);
        final String account = getParams().getAccount();
        final long folderId = getParams().getFolderId();
        return new ContentMerger.MergeAdapter<String, MailThread>() {

            // Reads the stored side via a subquery of the mail_thread ids represented in the
            // folder, filtered to the account's threads. It is sorted so that the range methods
            // can compare by merge order. Because it is queried on every call, it sees rows
            // written earlier in the same merge.
            private List<MailThread> stored() {
                try {
                    QueryBuilder<MailThreadRepresentation, Integer> inFolder = representationDao.queryBuilder().selectColumns("mail_thread");
                    inFolder.where().eq("folder_id", folderId);
                    List<MailThread> threads = new ArrayList<>(dao.queryBuilder().where().eq("account", account).and()
                            .in("id", inFolder).query());
                    Collections.sort(threads, getComparator());
                    return threads;
                } catch (SQLException e) {
                    // Adapter methods cannot throw SQLException, so the error is rethrown
                    // unchecked.
                    throw new IllegalStateException("Cannot read threads", e);
                }
            }

            // Removes every stored thread strictly before the edge (before == true) or strictly
            // after it, and returns how many there were. A null edge removes all of them. Example:
            // stored A < B < C, edge B, before → A only; after → C only.
            private int removeOutside(MailThread edge, boolean before) {
                List<MailThread> removed = new ArrayList<>();
                for (MailThread thread : stored()) {
                    int order = edge == null ? 0 : getComparator().compare(thread, edge);
                    if (edge == null || (before ? order < 0 : order > 0)) {
                        removed.add(thread);
                    }
                }
                // The index is passed as 0; onItemsRemoved does not read it.
                onItemsRemoved(removed, 0);
                return removed.size();
            }

            @Override
            public int removeTopEntity(MailThread entity) {
                return removeOutside(entity, true);
            }

            @Override
            public int removeBottomEntity(MailThread last) {
                return removeOutside(last, false);
            }

            @Override
            public List<MailThread> getRangeByEntities(MailThread first, MailThread last, List<MailThread> given) {
                List<MailThread> range = new ArrayList<>();
                for (MailThread thread : stored()) {
                    if (getComparator().compare(thread, first) >= 0 && getComparator().compare(thread, last) <= 0) {
                        range.add(thread);
                    }
                }
                return range;
            }

            @Override
            public ContentMerger.Range getRange() {
                return ContentMerger.Range.ENTITY;
            }

            @Override
            public long getTotalCount() {
                // This is the number of threads represented in this folder for the account, not
                // the size of the thread table.
                return stored().size();
            }

            @Override
            public void onItemsRemoved(List<MailThread> removed, int index) {
                try {
                    for (MailThread thread : removed) {
                        DeleteBuilder<MailThreadRepresentation, Integer> delete = representationDao.deleteBuilder();
                        delete.where().eq("mail_thread", thread.getGeneratedId()).and().eq("folder_id", folderId);
                        delete.delete();
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't remove threads", e);
                }
            }

            @Override
            public void onItemInserted(MailThread thread, int index) {
                // No stored counterpart is known here, so store() looks the thread up by its id
                // before choosing between create and update.
                store(thread, null);
            }

            @Override
            public void onItemChanged(MailThread received, MailThread storedThread, int index) {
                store(received, storedThread);
            }

            @Override
            public void onItemUnchanged(MailThread received, MailThread storedThread, int index) {
                // Unchanged threads are still written, so their representations in the folder are
                // rebuilt from the server's data like changed ones.
                store(received, storedThread);
            }

            // The server row replaces the stored one but keeps the stored generated id, so rows
            // pointing at that id stay linked. When no stored row exists, create inserts it and
            // assigns the generated id that the representation delete and create below rely on.
            private void store(MailThread thread, @Nullable MailThread storedThread) {
                try {
                    thread.setAccountName(account);
                    if (storedThread == null) {
                        storedThread = dao.queryBuilder().where().eq("account", account).and().eq("_id", thread.getId()).queryForFirst();
                    }
                    if (storedThread != null) {
                        thread.setGeneratedId(storedThread.getGeneratedId());
                        dao.update(thread);
                    } else {
                        dao.create(thread);
                    }
                    // Deleting first makes the step repeatable: storing the same thread twice
                    // leaves one set of representations in the folder, not two.
                    DeleteBuilder<MailThreadRepresentation, Integer> delete = representationDao.deleteBuilder();
                    delete.where().eq("mail_thread", thread.getGeneratedId()).and().eq("folder_id", folderId);
                    delete.delete();
                    for (MailThreadRepresentation representation : new ArrayList<>(thread.getMailThreadRepresentations())) {
                        // Only this folder's representations are written. Those the server sent
                        // for other folders are skipped, and the rows already stored for them stay
                        // as they were.
                        if (representation.getFolderId() == folderId) {
                            // Points the representation at the thread just written, whose
                            // generated id is now set.
                            representation.setMailThread(thread);
                            representationDao.create(representation);
                        }
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't store thread " + thread.getId(), e);
                }
            }
        };
    }

    public static class Params extends MergeChunkToDb.ChunkParams<MailThread> {
        /**
         * The folder whose representations the merge reads and rewrites. With LoadMailsParams it
         * is the container id.
         */
        private final long folderId;

        public Params(List<MailThread> threads, long folderId, String account, boolean first, boolean complete) {
            // Without bounds, fromId and toId are null.
            this(threads, folderId, account, first, complete, null, null);
        }

        protected Params(List<MailThread> threads, long folderId, String account, boolean first, boolean complete,
                         @Nullable String fromId, @Nullable String toId) {
            super(threads, account, first, complete, fromId, toId);
            this.folderId = folderId;
        }

        public Params(List<MailThread> threads, LoadMailsParams<Long> params, int chunksLoaded) {
            super(threads, params, chunksLoaded);
            this.folderId = params.getContainerId();
        }

        public long getFolderId() {
            return folderId;
        }
    }

    /**
     * The same params with the ids bounding the chunk.
     */
    public static class ThreadParams extends Params {
        public ThreadParams(List<MailThread> threads, long folderId, String account, boolean first, boolean complete,
                            @Nullable String fromId, @Nullable String toId) {
            super(threads, folderId, account, first, complete, fromId, toId);
        }
    }

    /**
     * A folder's merge result, as the loaders read it; like MergeMailItems by default, it gathers no log of the
     * items' changes.
     */
    public static class ThreadMergeResult implements FolderMergeResult<MailThread> {
        private final boolean hasMore;
        private final List<MailThread> threads;

        public ThreadMergeResult(boolean hasMore, List<MailThread> threads) {
            this.hasMore = hasMore;
            this.threads = threads;
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        @Override
        public List<ItemEvent<MailThread>> getItems() {
            return Collections.emptyList();
        }

        public List<MailThread> getThreads() {
            return threads;
        }
    }
}
