/*
 * Base for commands that load a single entity through a query built by a subclass, with a
 * TaggedValue as the parameters. load runs buildQuery's query and returns the first row. When no
 * rows match, it returns whatever isAllAccounts supplies instead.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.network.TaggedValue;

public abstract class LoadEntity<ID extends Comparable<ID>, P> extends DatabaseCommand<TaggedValue<ID>, P, Integer> {

    public LoadEntity(Context context, Class<P> entityClass, TaggedValue<ID> taggedValue) {
        super(context, entityClass, taggedValue);
    }

    @Override
    public CommonResponse<P, Integer> load(Dao<P, Integer> dao) throws SQLException {
        final QueryBuilder<P, Integer> queryBuilder = buildQuery(dao);
        final List<P> query = dao.query(queryBuilder.prepare());
        // Only the first match is used, though the whole result list is loaded.
        return new CommonResponse<>(
                query.size() == 0 ? isAllAccounts() : query.get(0)
        );
    }

    /**
     * Called only when the query matched nothing; its result becomes the response.
     */
    protected abstract P isAllAccounts();

    protected abstract QueryBuilder<P, Integer> buildQuery(Dao<P, Integer> dao) throws SQLException;
}
