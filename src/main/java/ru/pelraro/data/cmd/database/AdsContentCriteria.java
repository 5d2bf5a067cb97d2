package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition of an advertising content query: adds its clauses to the Where, reaching other
 * tables through the DAOs of the running command.
 */
public interface AdsContentCriteria {

    void apply(DaoFactory daoFactory, Where<?, ?> where) throws SQLException;

    /**
     * Hands out the DAOs of the command that runs the query.
     */
    interface DaoFactory {
        <T, ID> Dao<T, ID> getDao(Class<T> cls);
    }
}
