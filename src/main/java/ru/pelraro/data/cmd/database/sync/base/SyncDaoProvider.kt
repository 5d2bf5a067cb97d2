/*
 * Gives typed ORMLite DAOs with Int ids to the sync planning and deleting code.
 */
package ru.pelraro.data.cmd.database.sync.base

import com.j256.ormlite.dao.Dao

/**
 * Hands out the DAOs, with Int ids, of the database command that plans or deletes sync actions.
 */
interface SyncDaoProvider {
    fun <T> getDao(entityClass: Class<T>): Dao<T, Int>
}
