/*
 * Mirrors content merge events into an ORMLite DAO, with each handler calling the superclass
 * first. Removed items are deleted, changed items are passed through mapFrom and then updated, and
 * inserted items are created or updated. Subclasses supply the query for a range between two items
 * plus a list of identifiers. Read failures are printed and give an empty list or zero, while
 * write failures become IllegalStateException and stop the merge. Counters of successful writes
 * are logged when the merge ends.
 */
package ru.pelraro.logic.content;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DbMergerDelegate")
public abstract class DbMergerDelegate<Key extends Comparable<Key>, T extends Identifier<Key>, ID> extends ContentMerger.MergeAdapter<Key, T> implements Mapper<T> {

    private static final Log LOG = Log.getLog(DbMergerDelegate.class);
    private final Dao<T, ID> dao;

    /**
     * Nothing in this class resets these counters, so on a reused instance they keep growing
     * across merges.
     */
    protected int addedCount;
    protected int removedCount;
    protected int changedCount;

    public DbMergerDelegate(Dao<T, ID> dao) {
        this.dao = dao;
    }

    public DbMergerDelegate(Dao<T, ID> dao, Comparator<T> comparator) {
        super(comparator);
        this.dao = dao;
    }

    /**
     * On SQLException this returns an empty list rather than throwing, so a failed query looks the
     * same to callers as one with no matches.
     */
    public List<T> queryMatching(T from, T to, List<T> identifiers) {
        try {
            PreparedQuery<T> preparedQuery = buildQuery(dao.queryBuilder(), from, to, identifiers);
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    protected abstract PreparedQuery<T> buildQuery(QueryBuilder<T, ID> dao, T from, T to, List<T> identifiers) throws SQLException;

    @Override
    public long getTotalCount() {
        try {
            // setCountOf(true) turns the prepared query into a COUNT query, so the database
            // computes the total without loading rows.
            return dao.countOf(dao.queryBuilder().setCountOf(true).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onMergeStart(List<T> currentData) {
        super.onMergeStart(currentData);
    }

    @Override
    public void onMergeEnd() {
        super.onMergeEnd();
        LOG.d("merge results: added " + addedCount + ", changed " + changedCount + ", removed " + removedCount);
    }

    @Override
    public void onItemsRemoved(List<T> data, int index) {
        super.onItemsRemoved(data, index);
        try {
            // The whole list is deleted in one DAO call and the counter grows once per call; for
            // example, removing 3 items in one callback raises removedCount by 1.
            dao.delete(data);
            ++removedCount;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't delete elements", e);
        }
    }

    @Override
    public void onItemChanged(final T old, final T updated, final int position) {
        super.onItemChanged(old, updated, position);
        // mapFrom runs before the update, so whatever it maps between the old and updated items is
        // what gets persisted.
        mapFrom(old, updated);
        try {
            dao.update(updated);
            ++changedCount;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't update element", e);
        }
    }

    @Override
    public void onItemInserted(final T item, final int position) {
        super.onItemInserted(item, position);
        try {
            // createOrUpdate updates an item whose id already exists instead of failing on the
            // duplicate key.
            dao.createOrUpdate(item);
            ++addedCount;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't add element ", e);
        }
    }

    public Dao<T, ID> getDao() {
        return dao;
    }
}
