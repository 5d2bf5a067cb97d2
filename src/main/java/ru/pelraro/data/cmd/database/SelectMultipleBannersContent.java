/*
 * Runs a banners-content query ordered by ascending id, whose where clause is supplied by an
 * AdsContentCriteria, and returns the list with its size as the count. The criteria receive a
 * factory, so they can build conditions or subqueries against other tables through this command's
 * typed DAOs.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.BannersContent;

/**
 * Loads every banners content that the criteria select, in id order; the response's list.
 */
public class SelectMultipleBannersContent extends DatabaseCommand<AdsContentCriteria, BannersContent, Integer> {

    public SelectMultipleBannersContent(Context context, AdsContentCriteria criteria) {
        super(context, BannersContent.class, criteria);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> load(Dao<BannersContent, Integer> dao) throws SQLException {
        // Adapts getTypedDao to the factory interface the criteria expect, which lets apply reach
        // a DAO for any entity class.
        AdsContentCriteria.DaoFactory factory = new AdsContentCriteria.DaoFactory() {
            @Override
            public <T, ID> Dao<T, ID> getDao(Class<T> cls) {
                return getTypedDao(cls);
            }
        };
        // The order is set on the builder before where() is taken, so the statement run from the
        // where keeps id order.
        Where<BannersContent, Integer> where = dao.queryBuilder().orderBy("id", true).where();
        getParams().apply(factory, where);
        List<BannersContent> list = where.query();
        // The count equals the list size, so it is 0 when the criteria match nothing.
        return new AsyncDbHandler.CommonResponse<>(list, list.size());
    }
}
