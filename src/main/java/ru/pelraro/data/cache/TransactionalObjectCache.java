/*
 * An ORMLite ObjectCache that can batch updates and store single entries or collections per class.
 */
package ru.pelraro.data.cache;

import com.j256.ormlite.dao.ObjectCache;

import java.util.Collection;

public interface TransactionalObjectCache extends ObjectCache, BatchCapable {

    <ID, T> void putEntry(Class<T> clazz, CacheEntry<ID, T> entry);

    <ID, T> void putAll(Class<T> clazz, Collection<CacheEntry<ID, T>> entries);

}
