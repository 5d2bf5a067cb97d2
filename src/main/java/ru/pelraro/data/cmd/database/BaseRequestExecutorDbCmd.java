/*
 * Runs a database query through an AbstractQueryCommand held by the command. On each load, the
 * executor first gets the DAO and a where clause built by the subclass, and only then is it asked
 * to execute. The executor keeps that state between the setup calls and execute, so prepareQuery
 * must come first.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

abstract public class BaseRequestExecutorDbCmd<P, T, ID, B extends StatementBuilder<T, ID>> extends DatabaseCommand<P, T, ID> {

    private final AbstractQueryCommand<T, ID, B> statementExecutor;

    public BaseRequestExecutorDbCmd(Context context, Class<T> tClass, P params,
                                    AbstractQueryCommand<T, ID, B> statementExecutor) {
        super(context, tClass, params);
        this.statementExecutor = statementExecutor;
    }

    @Override
    public CommonResponse<T, ID> load(Dao<T, ID> dao) throws SQLException {
        prepareQuery(dao);
        return statementExecutor.execute();
    }

    /**
     * Subclasses may override this to add more setup to the executor. isAllAccounts is called
     * again on each load, so the filter is rebuilt each time.
     */
    protected void prepareQuery(Dao<T, ID> dao) throws SQLException {
        statementExecutor.setDao(dao);
        statementExecutor.setWhere(isAllAccounts());
    }

    protected abstract Where<T, ID> isAllAccounts() throws SQLException;
}
