/*
 * Lists every folder stored for one account, which is passed as the String params. load builds a
 * query and lets subclasses shape it through buildQuery before any where clause exists. It then
 * restricts the query to the account and lets subclasses add conditions through applyFilter before
 * running it. Callers receive the result as a read-only list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class LoadFolders extends DatabaseCommand<String, MailBoxFolder, Integer> {

    public LoadFolders(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // buildQuery runs first so a subclass can add ordering or limits to the builder before the
        // where clause is attached.
        QueryBuilder<MailBoxFolder, Integer> builder = buildQuery(dao.queryBuilder());
        Where<MailBoxFolder, Integer> where = builder.where();
        where.eq("account", getParams());
        // applyFilter receives the where that already holds the account condition; the list is
        // wrapped unmodifiable, so any attempt to change it throws UnsupportedOperationException.
        List<MailBoxFolder> result = Collections.unmodifiableList(applyFilter(where).query());
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * A hook that returns the builder unchanged; subclasses override it to add ordering.
     */
    protected QueryBuilder<MailBoxFolder, Integer> buildQuery(QueryBuilder<MailBoxFolder, Integer> builder) {
        return builder;
    }

    /**
     * A hook that leaves the account filter as it is; subclasses override it to narrow the where.
     */
    protected Where<MailBoxFolder, Integer> applyFilter(Where<MailBoxFolder, Integer> where) throws SQLException {
        return where;
    }
}
