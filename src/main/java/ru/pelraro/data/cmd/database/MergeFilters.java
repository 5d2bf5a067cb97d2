/*
 * Merges a chunk of mail filters received for one account into the local Filter table.
 * createMerger returns a DbMergerDelegate whose callbacks do the database work. They trim stored
 * filters that lie before or after the chunk, overwrite changed filters, insert new ones and keep
 * each filter's FilterCondition rows in step. Every stored-side query is limited to the account
 * from getParams() and sorted by ascending _id. The callbacks add to removedCount, changedCount
 * and addedCount; a failed removal or condition update is only logged, while a failed filter write
 * throws IllegalStateException.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeFilters")
public class MergeFilters extends MergeChunkToDb<MergeChunkToDb.ChunkParams<Filter>, Filter, Integer> {

    private final static Log log = Log.getLog(MergeFilters.class);

    public MergeFilters(Context context, ChunkParams<Filter> params) {
        super(context, Filter.class, params);
    }

    @Override
    protected ContentMerger.MergeAdapter<?, Filter> createMerger(Dao<Filter, Integer> dao) {
        return new DbMergerDelegate<String, Filter, Integer>(dao) {
            @Override
            protected PreparedQuery<Filter> buildQuery(QueryBuilder<Filter, Integer> builder, Filter start, Filter end, List<Filter> middle) throws SQLException {
                // The chunk bounds and middle items are ignored, so the stored side is always
                // every filter of the account in ascending _id order.
                return builder.orderBy("_id", true).where().eq("account", getParams().getAccount()).prepare();
            }

            @Override
            public int removeTopEntity(Filter start) {
                int removedItems = 0;
                try {
                    // With no start entity nothing before the chunk is kept, so every filter of
                    // the account is deleted.
                    if (start == null) {
                        removedItems = removeAllForAccount();
                    } else {
                        QueryBuilder<Filter, Integer> builder = getDao().queryBuilder().orderBy("_id", true);

                        // Selects the account's rows with _id below the start's id (le together
                        // with ne leaves out the start itself), loads them and deletes that list;
                        // stored ids 3, 5, 7 with start 5 delete only 3.
                        Where<Filter, Integer> where = builder.where().eq("account", getParams().getAccount());
                        where.and().le("_id", start.getId()).and().ne("_id", start.getId());
                        List<Filter> query = where.query();
                        removedItems = getDao().delete(query);
                    }
                } catch (SQLException e) {
                    // An SQLException is logged and not rethrown; removedItems then stays 0 and
                    // the merge goes on.
                    log.e("Removing top elements error", e);
                }

                log.d(removedItems + " items removed before chunk");
                // The per-call count is added to the running removedCount as well as returned.
                removedCount += removedItems;

                return removedItems;
            }

            // Deletes the account's filters as one loaded list; returns 0 when the query or the
            // delete fails.
            private int removeAllForAccount() {
                try {
                    return getDao().delete(getDao().queryForEq("account", getParams().getAccount()));
                } catch (SQLException e) {
                    log.e("Removing elements error", e);
                    return 0;
                }
            }

            @Override
            public int removeBottomEntity(Filter end) {
                int removedItems = 0;
                try {
                    if (end == null) {
                        removedItems = removeAllForAccount();
                    } else {
                        QueryBuilder<Filter, Integer> builder = getDao().queryBuilder().orderBy("_id", true);

                        // Mirrors removeTopEntity on the other side: rows of the account with _id
                        // above the end's id are loaded and deleted, so stored ids 3, 5, 7 with
                        // end 5 delete only 7.
                        Where<Filter, Integer> where = builder.where().eq("account", getParams().getAccount());
                        where.and().gt("_id", end.getId()).and().ne("_id", end.getId());
                        List<Filter> query = where.query();
                        removedItems = getDao().delete(query);
                    }
                } catch (SQLException e) {
                    // As in removeTopEntity, the failure is only logged and 0 is counted.
                    log.e("Removing bottom elements error", e);
                }

                log.d(removedItems + " items removed after chunk");
                removedCount += removedItems;

                return removedItems;
            }

            @Override
            public List<Filter> getRangeByEntities(Filter first, Filter last, List<Filter> given) {
                // Hands the range lookup to queryMatching.
                return queryMatching(first, last, given);
            }

            @Override
            public void onItemChanged(Filter received, Filter stored, int position) {
                // The stored row's generated id is passed to the received filter first, so the row
                // is written over and the conditions below are looked up under its key.
                received.setGeneratedId(stored.getGeneratedId());
                try {
                    // A failed row update throws IllegalStateException, which stops the merge;
                    // changedCount grows only after the update succeeds.
                    getDao().update(received);
                    changedCount++;
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't update element", e);
                }
                try {
                    // Condition errors are only logged, so the filter row stays updated even when
                    // its conditions could not be rewritten.
                    updateConditions(received);
                } catch (SQLException e) {
                    log.e("Updating filter condition error", e);
                }
            }

            @Override
            public void mapFrom(Filter from, Filter to) {
                copyFields(from, to);
            }

            // Copies the visible fields but not the generated id, so the target keeps its own row
            // key; isRead feeds setMarkRead.
            public void copyFields(Filter filterFrom, Filter filterTo) {
                filterTo.setAccountName(filterFrom.getAccountName());
                filterTo.setId(filterFrom.getId());
                filterTo.setDestFolder(filterFrom.getDestFolder());
                filterTo.setMarkRead(filterFrom.isRead());
                filterTo.setEnabled(filterFrom.isEnabled());
                filterTo.setDestFolderName(filterFrom.getDestFolderName());
                filterTo.setConditions(filterFrom.getConditions());
                filterTo.setOrderIndex(filterFrom.getOrderIndex());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onItemInserted(Filter item, int newItemPosition) {
                try {
                    // createOrUpdate updates the row when its key already exists instead of
                    // failing on a duplicate; conditions are written after the filter row, and
                    // addedCount grows only if both steps pass.
                    getDao().createOrUpdate(item);
                    insertConditions(item);
                    addedCount++;
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't update element", e);
                }
            }

            @Override
            public ContentMerger.Range getRange() {
                return ContentMerger.Range.ENTITY;
            }
        };
    }

    /**
     * Saves each FilterCondition returned by getFrom with createOrUpdate; the first SQLException
     * ends the loop and reaches the caller.
     */
    private void insertConditions(Filter item) throws SQLException {
        final Dao<FilterCondition, Integer> dao2 = getTypedDao(FilterCondition.class);
        for (FilterCondition condition : item.getFrom()) {
            dao2.createOrUpdate(condition);
        }
    }

    /**
     * Old rows are deleted first so conditions no longer present disappear; if the insert then
     * fails, the filter keeps only the rows written before the error.
     */
    private void updateConditions(Filter filter) throws SQLException {
        deleteConditions(filter);
        insertConditions(filter);
    }

    private void deleteConditions(Filter filter) throws SQLException {
        final Dao<FilterCondition, Integer> dao2 = getTypedDao(FilterCondition.class);
        // Removes every FilterCondition row whose filter_id equals the filter's generated id in a
        // single DELETE statement.
        DeleteBuilder<FilterCondition, Integer> builder = dao2.deleteBuilder();
        Where<FilterCondition, Integer> where = builder.where();
        where.eq("filter_id", filter.getGeneratedId());
        builder.delete();
    }
}
