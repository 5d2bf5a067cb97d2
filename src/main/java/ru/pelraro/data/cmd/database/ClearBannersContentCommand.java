/*
 * Runs a single delete on banners content whose location column is in a subquery of location ids
 * filtered by type. Params keep the types as a list, so two commands for the same types compare
 * equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;

/**
 * Deletes the stored banners content of the given location types, before new content for them is
 * written; the count is the rows deleted.
 */
public class ClearBannersContentCommand extends DatabaseCommand<ClearBannersContentCommand.Params, BannersContent, Integer> {

    public ClearBannersContentCommand(Context context, Params params) {
        super(context, BannersContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> load(Dao<BannersContent, Integer> dao) throws SQLException {
        Dao<AdLocation, Integer> locationDao = getTypedDao(AdLocation.class);
        // Only _id is selected, so the subquery yields a single column that can feed the IN clause
        // on the location column.
        QueryBuilder<AdLocation, Integer> locations = locationDao.queryBuilder().selectColumns("_id");
        locations.where().in(AdLocation.COL_NAME_TYPE, getParams().getTypes());
        DeleteBuilder<BannersContent, Integer> builder = dao.deleteBuilder();
        // The nested select makes the whole clear one statement, with no location rows loaded into
        // memory.
        builder.where().in(BannersContent.COL_NAME_LOCATION, locations);
        // The count is the number of banner rows removed; the location rows themselves are left
        // untouched.
        return new AsyncDbHandler.CommonResponse<>(builder.delete());
    }

    public static class Params {
        private final List<AdLocation.Type> types;

        /**
         * Arrays.asList wraps the varargs array, so the list keeps the argument order.
         */
        public Params(AdLocation.Type... types) {
            this.types = Arrays.asList(types);
        }

        public List<AdLocation.Type> getTypes() {
            return types;
        }

        /**
         * Equality and the hash come from the types list alone, compared in order, so types A, B
         * and types B, A are different params.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return types.equals(((Params) o).types);
        }

        @Override
        public int hashCode() {
            return types.hashCode();
        }
    }
}
