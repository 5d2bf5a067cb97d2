/*
 * Combines several AdsContentCriteria into one by applying each in turn to the same ORMLite Where
 * and joining them with AND.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeCriteria implements AdsContentCriteria {

    /**
     * Conditions are applied and compared in insertion order.
     */
    private final List<AdsContentCriteria> conditions = new ArrayList<AdsContentCriteria>();

    public CompositeCriteria(AdsContentCriteria... criteria) {
        conditions.addAll(Arrays.asList(criteria));
    }

    public void add(AdsContentCriteria cond) {
        conditions.add(cond);
    }

    @Override
    public void apply(AdsContentCriteria.DaoFactory queryContext, Where where) throws SQLException {
        for (int i = 0, conditionsSize = conditions.size(); i < conditionsSize; i++) {

            // and() goes between conditions, never before the first. For A, B, C the clauses
            // become A AND B AND C, and an empty list adds nothing to where.
            if (i != 0) {
                where.and();
            }
            AdsContentCriteria cond = conditions.get(i);
            cond.apply(queryContext, where);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CompositeCriteria that = (CompositeCriteria) o;

        if (conditions != null ? !conditions.equals(that.conditions) : that.conditions != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return conditions != null ? conditions.hashCode() : 0;
    }
}
