/*
 * Removes the synced rows of one entity class by their Int ids.
 */
package ru.pelraro.data.cmd.database.sync.base

/**
 * Deletes the rows of one entity class by id; returns how many were deleted.
 */
interface CompositeDeleter {
    fun <P> delete(ids: List<Int>, clazz: Class<P>): Int
}
