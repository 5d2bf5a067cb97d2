/*
 * Loads every filter stored for one account; the String parameter is the login matched against the
 * "account" column. It runs on the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetFiltersCommand extends DatabaseCommand<String, Filter, Integer> {

    public GetFiltersCommand(Context context, String login) {
        super(context, Filter.class, login);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> load(Dao<Filter, Integer> dao) throws SQLException {
        QueryBuilder<Filter, Integer> builder = dao.queryBuilder();
        // A single equality on "account" with no ordering, so rows come back in the order the
        // database returns them.
        builder.where().eq("account", getParams());
        // An account with no filters gives an empty list, not null.
        List<Filter> result = builder.query();
        return new AsyncDbHandler.CommonResponse<>(result);
    }
}
