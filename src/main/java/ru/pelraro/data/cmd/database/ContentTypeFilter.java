/*
 * Adds an IN clause on the location column whose values come from a subquery of AdLocation ids of
 * the wanted type. Equality by type and content class makes equal criteria compare equal.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdLocation;

/**
 * Keeps the advertising content (banners or interstitials, by the content class) whose location
 * is of the given type.
 */
public class ContentTypeFilter<T> implements AdsContentCriteria {

    private final AdLocation.Type type;
    /**
     * contentClass takes part in equals and hashCode, so two filters with one type but different
     * content classes are not equal.
     */
    private final Class<T> contentClass;

    public ContentTypeFilter(AdLocation.Type type, Class<T> contentClass) {
        this.type = type;
        this.contentClass = contentClass;
    }

    @Override
    public void apply(DaoFactory daoFactory, Where<?, ?> where) throws SQLException {
        Dao<AdLocation, Object> dao = daoFactory.getDao(AdLocation.class);
        // Only _id is selected, so the subquery can feed the IN clause on the caller's location
        // column.
        QueryBuilder<AdLocation, Object> locations = dao.queryBuilder().selectColumns("_id");
        locations.where().eq(AdLocation.COL_NAME_TYPE, type);
        where.in("location", locations);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentTypeFilter<?> that = (ContentTypeFilter<?>) o;
        // A null type matches only another null type, since it is compared with ==.
        return type == that.type && contentClass.equals(that.contentClass);
    }

    @Override
    public int hashCode() {
        // A null type contributes 0, so the hash is then just the content class hash.
        return 31 * (type != null ? type.hashCode() : 0) + contentClass.hashCode();
    }
}
