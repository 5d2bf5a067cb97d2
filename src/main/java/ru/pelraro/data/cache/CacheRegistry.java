/*
 * Transactional object cache that also registers an indexed cache per entity class.
 */
package ru.pelraro.data.cache;

import android.support.annotation.Nullable;

public interface CacheRegistry extends TransactionalObjectCache {

    <ID, T> void registerCache(Class<T> clazz, @Nullable IndexedCache<ID, T> cache);
}
