/*
 * Excludes advertising content that the whitelist table lists under any of the given rule names,
 * by adding a NOT EXISTS subquery to the caller's Where clause. equals and hashCode compare only
 * the rule-name collection, so two rules built over equal collections count as the same criterion.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsWhitelistEntity;

public class AdsWhitelistRule implements AdsContentCriteria {

    private final Collection<String> ruleNames;

    public AdsWhitelistRule(Collection<String> ruleNames) {
        this.ruleNames = ruleNames;
    }

    @Override
    public void apply(AdsContentCriteria.DaoFactory factory, Where where) throws SQLException {
        QueryBuilder qb = factory.getDao(AdsWhitelistEntity.class).queryBuilder();
        // The raw clause ties the subquery to the outer row: a whitelist row matches only when its
        // content column equals the id of the `advertising_content` row being filtered.
        qb.where().in("rule", ruleNames).and().raw(String.format("%s = `%s`.%s", "content", "advertising_content", "id"));
        where.not().exists(qb);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AdsWhitelistRule that = (AdsWhitelistRule) o;

        return !(ruleNames != null ? !ruleNames.equals(that.ruleNames) : that.ruleNames != null);
    }

    @Override
    public int hashCode() {
        return ruleNames != null ? ruleNames.hashCode() : 0;
    }
}
