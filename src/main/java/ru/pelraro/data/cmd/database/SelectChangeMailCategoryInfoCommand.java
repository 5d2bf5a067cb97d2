/*
 * Finds the ChangeMailCategorySyncInfo row whose id equals the Integer parameter. It returns that
 * row with count 1, or null with count 0 when no row matches.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;

public class SelectChangeMailCategoryInfoCommand extends DatabaseCommand<Integer, ChangeMailCategorySyncInfo, Integer> {

    protected SelectChangeMailCategoryInfoCommand() {
        super(null, null, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer> load(Dao<ChangeMailCategorySyncInfo, Integer> dao) throws SQLException {
        QueryBuilder<ChangeMailCategorySyncInfo, Integer> builder = dao.queryBuilder();
        builder.where().eq("id", getParams());
        // queryForFirst returns null when nothing matches, which sets the count to 0 below.
        ChangeMailCategorySyncInfo result = builder.queryForFirst();
        return new AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer>(result, result == null ? 0 : 1);
    }
}
