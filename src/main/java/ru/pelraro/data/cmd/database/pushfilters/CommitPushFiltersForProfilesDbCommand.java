/*
 * Deletes the pending filter actions whose item belongs to one of the given accounts, with a
 * subquery on the items table inside one DELETE. Params carries the accounts and an optional upper
 * action id, and the response's count is the number of actions deleted.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/**
 * Commits the push filter item changes of some accounts only: deletes the recorded actions on the
 * items of those accounts, up to the given action id when one is given, else all of them.
 */
public class CommitPushFiltersForProfilesDbCommand extends DatabaseCommand<CommitPushFiltersForProfilesDbCommand.Params, PushFilterActionEntity, Long> {

    public CommitPushFiltersForProfilesDbCommand(Context context, Params params) {
        super(context, PushFilterActionEntity.class, params);
    }

    @Override
    public CommonResponse<PushFilterActionEntity, Long> load(Dao<PushFilterActionEntity, Long> dao) throws SQLException {
        Params params = getParams();
        // With no accounts there is nothing to match, so the database is not touched and the count
        // is 0.
        if (params.getAccounts() == null || params.getAccounts().isEmpty()) {
            return new CommonResponse<>(0);
        }
        Dao<PushFilterEntity, Long> itemDao = getTypedDao(PushFilterEntity.class);
        // The subquery selects the row ids of these accounts' items, and an action matches when
        // its item id is among them.
        QueryBuilder<PushFilterEntity, Long> items = itemDao.queryBuilder().selectColumns(PushFilterEntity._ID);
        items.where().in(PushFilterEntity.COL_NAME_ACCOUNT, params.getAccounts());
        DeleteBuilder<PushFilterActionEntity, Long> builder = dao.deleteBuilder();
        Where<PushFilterActionEntity, Long> where = builder.where().in(PushFilterActionEntity.COL_NAME_ITEM_ID, items);
        // Without a last action id every matching action is deleted. With id 8 only matching
        // actions 1 to 8 are deleted, and later ones stay pending.
        if (params.getLastActionId() != null) {
            where.and().le(PushFilterActionEntity._ID, params.getLastActionId());
        }
        return new CommonResponse<>(builder.delete());
    }

    public static class Params {
        private final Long lastActionId;
        private final Collection<?> accounts;

        /**
         * Commits every pending action of the accounts, with no upper id.
         */
        public Params(Collection<?> accounts) {
            this(null, accounts);
        }

        public Params(Long lastActionId, Collection<?> accounts) {
            this.lastActionId = lastActionId;
            this.accounts = accounts;
        }

        public Long getLastActionId() {
            return lastActionId;
        }

        public Collection<?> getAccounts() {
            return accounts;
        }
    }
}
