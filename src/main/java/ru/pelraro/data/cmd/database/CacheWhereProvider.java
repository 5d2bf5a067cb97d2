/*
 * Contract for building a query filter over mail entity references from a given DAO, plus a flag
 * telling callers whether cleanup is needed.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.logic.content.MailEntityReference;

public interface CacheWhereProvider {
    Where<MailEntityReference, String> buildWhere(Dao<MailEntityReference, String> dao) throws SQLException;

    boolean needsCleanup();
}
