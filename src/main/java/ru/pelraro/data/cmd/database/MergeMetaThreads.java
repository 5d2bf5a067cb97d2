/*
 * Syncs the stored meta threads of one account with a received list. load first deletes stale
 * rows, then creates or updates each received thread, matching it to a stored row by folder id and
 * account. It returns the deleted rows plus the written rows as the response. Which rows count as
 * stale depends on Params. Mode 0 wipes the account; any other mode deletes rows whose last
 * message ids are at most the fromId of the bounds that BoundsCalculator derives when Params is
 * built.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeMetaThreads")
public class MergeMetaThreads extends DatabaseCommand<MergeMetaThreads.Params, MetaThread, Integer> {

    private final static Log log = Log.getLog(MergeMetaThreads.class);

    /**
     * Set at the start of load; the helpers read it through getMetaThreadDao, so they work only
     * once load has begun.
     */
    private Dao<MetaThread, Integer> dao;

    public MergeMetaThreads(Context context, Params params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> load(Dao<MetaThread, Integer> dao) throws SQLException {
        this.dao = dao;
        // This call does the delete step. It must run before updateThreads so
        // that fresh rows are not removed.
        final int deleted = deleteStaleThreads();
        final int updated = updateThreads();
        // Both values are row counts reported by the DAO, summed into one Integer response.
        return new AsyncDbHandler.CommonResponse<>(deleted + updated);
    }

    private int deleteStaleThreads() throws SQLException {
        Bounds bounds = getParams().getBounds();
        final DeleteBuilder<MetaThread, Integer> deleteBuilder = getMetaThreadDao().deleteBuilder();
        final Where<MetaThread, Integer> where = deleteBuilder.where();
        if (getParams().getMode() == 0) {
            // mode 0 drops every meta thread of the account
            where.eq("account", getParams().getAccount());
        } else {
            // In other modes, missing bounds mean nothing is deleted; otherwise the account's rows
            // go when their non-empty local_last_message_id, or their server_last_message_id, is
            // at most the bound's fromId.
            if (bounds == null) {
                return 0;
            }
            where.and(where.eq("account", getParams().getAccount()),
                    where.or(where.le("local_last_message_id", bounds.getFromId()).and().ne("local_last_message_id", ""), where.le("server_last_message_id", bounds.getFromId())));
        }
        // Returns how many rows the DELETE removed.
        return deleteBuilder.delete();
    }

    private int updateThreads() throws SQLException {
        int updated = 0;
        // One lookup per received thread; an empty list writes nothing and returns 0.
        for (MetaThread thread : getParams().getThreads()) {
            final QueryBuilder<MetaThread, Integer> queryBuilder = getMetaThreadDao().queryBuilder();
            // Matches a stored row by the thread's folder_id and the account; queryForFirst takes
            // the first such row.
            final Where<MetaThread, Integer> where = queryBuilder.where();
            where.eq("folder_id", thread.getFolderId()).and().eq("account", getParams().getAccount());
            final PreparedQuery<MetaThread> query = where.prepare();
            updated += createOrUpdate(getMetaThreadDao(), thread, query);
        }

        log.d("Updated " + updated + " meta threads");

        return updated;
    }

    /**
     * Creates the item when the query finds nothing. Otherwise it copies the stored row's id onto
     * the item, so update overwrites that row instead of adding a second one. Returns the DAO's
     * changed-row count.
     */
    private <T extends RawId<ID>, ID> int createOrUpdate(Dao<T, ID> dao, T item, PreparedQuery<T> query) throws SQLException {
        T dbThread = dao.queryForFirst(query);
        if (dbThread == null) {
            return dao.create(item);
        }
        item.setGeneratedId(dao.extractId(dbThread));
        return dao.update(item);
    }

    private Dao<MetaThread, Integer> getMetaThreadDao() {
        return dao;
    }

    public static class Params {

        /**
         * 0 means delete every meta thread of the account; other values use the bounds.
         */
        private final int mode;

        @Nullable
        private final Bounds bounds;

        private final List<MetaThread> threads;
        private final String account;

        public Params(List<MetaThread> threads, String account, @Nullable String fromId, @Nullable String toId, int mode) {
            this.threads = threads;
            this.account = account;
            this.mode = mode;
            // Bounds are computed once, here, from the threads and the requested ids.
            this.bounds = new BoundsCalculator(threads, fromId, toId).getBounds();
        }

        public int getMode() {
            return mode;
        }

        @Nullable
        public Bounds getBounds() {
            return bounds;
        }

        public String getAccount() {
            return account;
        }

        public List<MetaThread> getThreads() {
            return threads;
        }
    }

    /**
     * Pair of message ids; the delete step reads only fromId.
     */
    private static class Bounds {

        private String fromId;
        private String toId;

        public Bounds(String fromId, String toId) {
            this.fromId = fromId;
            this.toId = toId;
        }

        public String getFromId() {
            return fromId;
        }

    }

    private static class BoundsCalculator {

        private final List<MetaThread> threads;
        private final String fromId;
        private final String toId;

        public BoundsCalculator(List<MetaThread> threads, String fromId, String toId) {
            this.threads = threads;
            this.fromId = fromId;
            this.toId = toId;
        }

        @Nullable
        public Bounds getBounds() {
            // With no threads the requested ids are used as given, or null is returned if either
            // of them is missing.
            if (threads.isEmpty()) {
                return getFallbackBounds();
            }
            // If a requested id is missing, the bounds come from the first and last threads' last
            // message ids alone.
            if (hasNullBound()) {
                return getFullBounds();
            }
            return getMergedBounds();
        }

        @Nullable
        private Bounds getFallbackBounds() {
            if (hasNullBound()) {
                return null;
            }
            return new Bounds(fromId, toId);
        }

        private Bounds getFullBounds() {
            return new Bounds(getFirstId(), getLastId());
        }

        private Bounds getMergedBounds() {
            String messageId = getFirstId();
            // Narrows the requested range to the threads by String.compareTo. from takes the
            // larger of the first thread's id and fromId, and to takes the smaller of the last
            // thread's id and toId. First "150", fromId "120", last "090" and toId "100" give
            // "150" and "090".
            String from = messageId.compareTo(fromId) > 0 ? messageId : fromId;
            String last = getLastId();
            String to = last.compareTo(toId) < 0 ? last : toId;
            return new Bounds(from, to);
        }

        private boolean hasNullBound() {
            return (fromId == null) || (toId == null);
        }

        /**
         * Uses the list order as given; the threads are not sorted here.
         */
        private String getFirstId() {
            return threads.get(0).getLastMessageId();
        }

        private String getLastId() {
            return threads.get(threads.size() - 1).getLastMessageId();
        }
    }
}
