/*
 * A database command whose parameter is an optional text prefix. load builds one ORMLite query
 * sorted by search date, descending, and adds a prefix LIKE only when a filter is given. It
 * returns the rows wrapped in a CommonResponse.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.RecentMailboxSearch;

/**
 * Loads the recent searches, newest first; with a filter only those whose text starts with it.
 */
public class SelectRecentSearchesCommand extends DatabaseCommand<String, RecentMailboxSearch, Long> {

    public SelectRecentSearchesCommand(Context context, @Nullable String filter) {
        super(context, RecentMailboxSearch.class, filter);
    }

    @Override
    public AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long> load(Dao<RecentMailboxSearch, Long> dao) throws SQLException {
        QueryBuilder<RecentMailboxSearch, Long> query = dao.queryBuilder()
                .orderBy(RecentMailboxSearch.COLUMN_NAME_SEARCH_DATE, false);
        if (getParams() != null) {
            // SelectArg binds the pattern as a parameter, so quotes in the filter need no
            // escaping; the filter "inv" matches "invoice".
            query.where().like(RecentMailboxSearch.COLUMN_NAME_SEARCH_TEXT, new SelectArg(getParams() + "%"));
        }
        // Without a filter, every stored search is returned.
        return new AsyncDbHandler.CommonResponse<>(query.query());
    }
}
