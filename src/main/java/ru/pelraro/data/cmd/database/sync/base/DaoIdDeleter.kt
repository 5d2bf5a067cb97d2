/*
 * Deletes the given ids through the provider's DAO for a class and returns the deleted count.
 */
package ru.pelraro.data.cmd.database.sync.base

class DaoIdDeleter(private val daoProvider: SyncDaoProvider) : CompositeDeleter {
    override fun <P> delete(ids: List<Int>, clazz: Class<P>): Int {
        return daoProvider.getDao(clazz).deleteIds(ids)
    }
}
