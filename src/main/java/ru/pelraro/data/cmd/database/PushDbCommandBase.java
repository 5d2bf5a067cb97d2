/*
 * Base for commands over new-mail pushes. load stores the DAO and asks the subclass for its where,
 * which normally starts from getAccountWhere. It then gives both to the injected query command,
 * whose builder type decides whether the rows are selected, updated or deleted.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.util.push.NewMailPush;

/**
 * Runs a push query (select, update or delete, as the given query command builds it) over the
 * pushes that match the subclass's where; every where starts from the account's pushes.
 */
public abstract class PushDbCommandBase<P extends PushDbCommandBase.CommandParams, B extends StatementBuilder<NewMailPush, String>>
        extends DatabaseCommand<P, NewMailPush, String> {

    private final AbstractQueryCommand<NewMailPush, String, B> query;
    /**
     * Set only in load, before buildWhere is called. getAccountWhere needs it, so buildWhere is
     * the only place that may call it.
     */
    private Dao<NewMailPush, String> dao;

    public PushDbCommandBase(Context context, P params, AbstractQueryCommand<NewMailPush, String, B> query) {
        super(context, NewMailPush.class, params);
        this.query = query;
    }

    @Override
    public AsyncDbHandler.CommonResponse<NewMailPush, String> load(@NonNull Dao<NewMailPush, String> dao) throws SQLException {
        this.dao = dao;
        // The DAO and the where are set on the query command before execute, and the command's
        // response is returned unchanged.
        return query.setDao(dao).setWhere(buildWhere()).execute();
    }

    protected abstract Where<NewMailPush, String> buildWhere() throws SQLException;

    protected Where<NewMailPush, String> getAccountWhere() throws SQLException {
        // The account is matched against the profile_id column.
        return dao.queryBuilder().where().eq("profile_id", getParams().getAccount());
    }

    public static class CommandParams {
        private final String account;

        public CommandParams(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }
    }
}
