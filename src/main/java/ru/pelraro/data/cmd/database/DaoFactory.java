/*
 * Hands out a DAO for any entity class, with the id type left as Object.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;

public interface DaoFactory {
    <T> Dao<T, Object> getDao(Class<T> c);
}
