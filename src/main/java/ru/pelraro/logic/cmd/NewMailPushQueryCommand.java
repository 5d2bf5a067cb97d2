/*
 * Loads every stored NewMailPush row, newest first, and wraps the list in a CommonResponse.
 * createBuilder supplies a query builder already ordered by the time column, and runQuery executes
 * the builder it is given.
 */
package ru.pelraro.logic.cmd;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AbstractQueryCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.util.push.NewMailPush;

public final class NewMailPushQueryCommand extends AbstractQueryCommand {

    @Override
    protected AsyncDbHandler.CommonResponse runQuery(StatementBuilder query) throws SQLException {
        // The cast holds as long as the builder comes from createBuilder, which returns a
        // QueryBuilder.
        return queryNewMailPushes((QueryBuilder) query);
    }

    @Override
    protected StatementBuilder createBuilder() {
        return createQueryBuilder();
    }

    protected QueryBuilder<NewMailPush, String> createQueryBuilder() {
        // In ORMLite orderBy(column, false) sorts descending, so the latest time comes first.
        return getDao().queryBuilder().orderBy("time", false);
    }

    protected AsyncDbHandler.CommonResponse<NewMailPush, String> queryNewMailPushes(QueryBuilder<NewMailPush, String> qb) throws SQLException {
        // The DAO query returns a list, so no rows give an empty list in the response.
        List<NewMailPush> res = getDao().query(qb.prepare());
        return new AsyncDbHandler.CommonResponse<>(res);
    }
}
