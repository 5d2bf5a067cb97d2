/*
 * Base for commands that run one ORMLite statement: the caller sets a DAO and a Where through the
 * chained setters, then execute() asks the subclass for a fresh builder, attaches the Where to it
 * and lets the subclass run it into a CommonResponse. Set the DAO before execute(), since
 * subclasses may build from getDao().
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public abstract class AbstractQueryCommand<T, ID, B extends StatementBuilder<T, ID>> {
    private Dao<T, ID> dao;
    private Where<T, ID> where;

    protected AbstractQueryCommand() {
    }

    public AbstractQueryCommand<T, ID, B> setDao(Dao<T, ID> dao) {
        this.dao = dao;
        return this;
    }

    public AbstractQueryCommand<T, ID, B> setWhere(Where<T, ID> where) {
        this.where = where;
        return this;
    }

    protected Dao<T, ID> getDao() {
        return dao;
    }

    protected Where<T, ID> getWhere() {
        return where;
    }

    /**
     * Final so every subclass gets the same order: create the builder, apply the Where, run the
     * query.
     */
    protected final AsyncDbHandler.CommonResponse<T, ID> execute() throws SQLException {
        B builder = createBuilder();
        builder.setWhere(getWhere());
        return runQuery(builder);
    }

    protected abstract AsyncDbHandler.CommonResponse<T, ID> runQuery(B builder) throws SQLException;

    protected abstract B createBuilder();
}
