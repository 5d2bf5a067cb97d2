/*
 * Loads AttachMoney rows with a condition that a subclass supplies. load creates a query builder,
 * hands its where clause to applyFilter, runs the builder and wraps the list, replacing a null
 * result with an empty list so the response always holds a list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachMoney;

public abstract class SelectAttachMoney<P> extends DatabaseCommand<P, AttachMoney, String> {
    public SelectAttachMoney(Context context, P params) {
        super(context, AttachMoney.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, String> load(Dao<AttachMoney, String> dao) throws SQLException {
        QueryBuilder<AttachMoney, String> builder = dao.queryBuilder();
        applyFilter(builder.where());
        List<AttachMoney> result = builder.query();
        return new AsyncDbHandler.CommonResponse<>(result == null ? new ArrayList<AttachMoney>() : result);
    }

    /**
     * Subclasses add their condition to this where, which belongs to the builder that load runs
     * right afterwards.
     */
    protected abstract void applyFilter(Where<AttachMoney, ?> where) throws SQLException;
}
