/*
 * A one-method contract that UpdatableDao implements, taking ids as strings whatever the id type.
 */
package ru.pelraro.data.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO whose cached objects can be read again from the database, by their ids as text.
 */
public interface UpdatableObjectsDao {
    void refresh(List<String> ids) throws SQLException;
}
