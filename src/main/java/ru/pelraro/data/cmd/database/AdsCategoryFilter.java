/*
 * Adds a correlated EXISTS condition to an outer query so that it keeps only rows that have an
 * AdsMailCategoryEntity row whose category is in the given collection and whose content column
 * points back at the outer row. Equality and hash code depend only on the category collection, so
 * two filters over equal collections are interchangeable.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public class AdsCategoryFilter implements AdsContentCriteria {
    private final Collection<MailItemTransactionCategory> categories;

    public AdsCategoryFilter(Collection<MailItemTransactionCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void apply(DaoFactory daoFactory, Where<?, ?> where) throws SQLException {
        Dao<AdsMailCategoryEntity, ?> dao = daoFactory.getDao(AdsMailCategoryEntity.class);
        QueryBuilder<AdsMailCategoryEntity, ?> queryBuilder = dao.queryBuilder();
        // The raw clause ties the subquery's content column to `advertising_content`.id of the
        // enclosing query, so the Where passed in must belong to a query over that table.
        queryBuilder.where().in("category", categories).and()
                .raw(String.format("%s = `%s`.%s", "content", "advertising_content", "id"));
        where.exists(queryBuilder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdsCategoryFilter that = (AdsCategoryFilter) o;

        if (categories != null ? !categories.equals(that.categories) : that.categories != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return categories != null ? categories.hashCode() : 0;
    }
}
