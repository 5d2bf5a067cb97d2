/*
 * Cache contract: values can be inserted one by one or as entries, removed and cleared, and
 * indexes are created per IndexKey as multimaps from key to values.
 */
package ru.pelraro.data.cache;

import java.util.Collection;

public interface IndexedCache<ROW_ID, V> extends Copyable<IndexedCache<ROW_ID, V>> {
	<T> MultiMap<T, V> createIndex(IndexKey<T, ?> indexKey);

	boolean hasIndexes();

	void clear();

	void insert(V value);

	void insertAll(Collection<CacheEntry<ROW_ID, V>> valueList);

	void remove(V value);

	boolean isEmpty();
}
