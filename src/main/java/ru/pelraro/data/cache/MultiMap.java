/*
 * Map from a key to a list of values, with removal per key and value pair, views of keys and
 * lists, and copying.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface MultiMap<K, V> extends Copyable<MultiMap<K, V>> {

	void remove(K key, V value);
	V add(K key, V value);
	Collection<? extends List<V>> values();
	List<V> getValues(K key);

	void clear();

	Collection<? extends List<V>> getAllForKey(K metaThreadId);

	Set<K> keys();
}
