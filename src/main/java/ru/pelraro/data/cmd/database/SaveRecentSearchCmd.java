/*
 * Saves a recent search in two steps: a DELETE of every row with the same text and type, then an
 * insert of the given search.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.RecentMailboxSearch;

/**
 * Stores a search as the latest recent one: an earlier search with the same text and type is
 * replaced, so each stands once, with its newest date.
 */
public class SaveRecentSearchCmd extends DatabaseCommand<RecentMailboxSearch, RecentMailboxSearch, Long> {

    public SaveRecentSearchCmd(Context context, RecentMailboxSearch search) {
        super(context, RecentMailboxSearch.class, search);
    }

    @Override
    public AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long> load(Dao<RecentMailboxSearch, Long> dao) throws SQLException {
        RecentMailboxSearch search = getParams();
        DeleteBuilder<RecentMailboxSearch, Long> earlier = dao.deleteBuilder();
        // Matching ignores the row id and the date, so any earlier entry with this text and type
        // is removed, duplicates included.
        earlier.where().eq(RecentMailboxSearch.COLUMN_NAME_SEARCH_TEXT, search.getSearchText()).and()
                .eq(RecentMailboxSearch.COLUMN_NAME_SEARCH_TYPE, search.getSearchType());
        earlier.delete();
        // The insert comes after the delete so the new row is not removed with the old ones. The
        // response is built from create's result, the number of rows inserted.
        return new AsyncDbHandler.CommonResponse<>(dao.create(search));
    }
}
