/*
 * Merges the messages matched by a saved mailbox search. SearchMessagesMerger reuses
 * MailMessagesMerger without id bounds. It builds its stored-side query from the MailboxSearch
 * through QueryBuilderVisitor, restricted to the account and to the chunk's id range or middle
 * ids, newest first. While merging it fills an empty stored snippet from new data. For unchanged
 * messages it moves the search link onto the received object and puts that object into the DAO's
 * object cache.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cache.CacheEntry;
import ru.pelraro.data.cache.TransactionalObjectCache;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.QueryBuilderVisitor;
import ru.pelraro.logic.content.ContentMerger;

public class MergeSearchMessages extends MergeMailItems<MailboxSearch> {

    public MergeSearchMessages(Context context, ContainerParams<MailboxSearch> params) {
        super(context, params);
    }

    @Override
    protected ContentMerger.MergeAdapter<String, MailMessage> createMerger(Dao<MailMessage, Integer> dao) {
        final Dao<MailThreadRepresentation, Integer> dao2 = getTypedDao(MailThreadRepresentation.class);
        final Dao<MailThread, Integer> dao3 = getTypedDao(MailThread.class);
        return new SearchMessagesMerger(dao, isAllAccounts(), dao2, dao3, getParams().getAccount(), getParams().getContainerId());
    }

    static class SearchMessagesMerger extends MailMessagesMerger {

        private MailboxSearch search;

        public SearchMessagesMerger(Dao<MailMessage, Integer> dao, Dao<MailMessageContent, Integer> dao2, Dao<MailThreadRepresentation, Integer> dao3, Dao<MailThread, Integer> dao4, String accountName, MailboxSearch search) {
            // fromId and toId are passed as null, and the search itself limits the rows.
            super(dao, dao2, dao3, dao4, accountName, null, null);
            this.search = search;
        }

        @Override
        Where<MailMessage, Integer> buildWhere() throws SQLException {
            // The visitor turns the search into a Where on this DAO; buildQuery embeds its SQL
            // text.
            return search.acceptVisitor(new QueryBuilderVisitor(getDao())).getWhere();
        }

        @Override
        protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage start, MailMessage end, List<MailMessage> middle) throws SQLException {
            Where<MailMessage, Integer> where = buildWhere();
            // Rows are ordered by _id descending, so start carries the higher id and end the
            // lower. The search statement, the account and the range start >= _id >= end are
            // chained with and(), and the middle ids are added with or().
            return builder.orderBy("_id", false).where().raw(where.getStatement()).and().eq("account", getAccount())
                    .and().le("_id", start.getId()).and().ge("_id", end.getId()).or().in("_id", MailMessage.extractIds(middle)).prepare();
        }

        @Override
        public void updateElement(MailMessage oldItem, MailMessage newItem, int newItemPosition) {
            // Fills an empty stored snippet from the new item before the parent update, so a
            // stored "" and a new "Hello" make the stored one "Hello".
            if (TextUtils.isEmpty(oldItem.getSnippet()) && !TextUtils.isEmpty(newItem.getSnippet())) {
                oldItem.setSnippet(newItem.getSnippet());
            }
            super.updateElement(oldItem, newItem, newItemPosition);
        }

        @Override
        public void onItemUnchanged(MailMessage oldItem, MailMessage newItem, int newItemPosition) {
            super.onItemUnchanged(oldItem, newItem, newItemPosition);
            // Runs only when the stored message has a search link: the link moves to the new item,
            // which is then cached under its generated id. The cast requires the DAO's object
            // cache to be a TransactionalObjectCache.
            if (oldItem.getMailboxSearch() != null) {
                newItem.setMailboxSearch(oldItem.getMailboxSearch());
                ((TransactionalObjectCache) getDao().getObjectCache()).putEntry(MailMessage.class, new CacheEntry(newItem.getGeneratedId(), newItem));
            }
        }
    }

}
