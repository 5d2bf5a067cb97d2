/*
 * MultiMap that keeps, per key, a SortedUniqueList in a ConcurrentHashMap, creating a list on the
 * first add and dropping the key once its list empties. keys() and values() return live views of
 * that map, while snapshot() builds a second instance with a new list object per key.
 */
package ru.pelraro.data.cache;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SortedMultiMapCache<K, V extends Comparable<V>> implements MultiMap<K, V> {
	private Map<K, SortedUniqueList<V>> lists = new ConcurrentHashMap<K, SortedUniqueList<V>>();

	public SortedMultiMapCache() {
	}

	/**
	 * Builds a new SortedUniqueList from each existing list, so adding to or removing from the
	 * snapshot leaves the source's lists untouched.
	 */
	private SortedMultiMapCache(Map<K, SortedUniqueList<V>> lists) {
		super();
		for(Map.Entry<K, SortedUniqueList<V>> entry : lists.entrySet()){
			this.lists.put(entry.getKey(), new SortedUniqueList<V>(entry.getValue()));
		}
	}

	@Override
	public V add(K key, V value) {
		SortedUniqueList<V> list = lists.get(key);
		if (list == null) {
			list = new SortedUniqueList<V>();
			lists.put(key, list);
		}
		list.add(value);

		// Returns the value it was given, whether or not the list already held an equal one.
		return value;
	}

	@Override
	@Nullable
	public SortedUniqueList<V> getValues(K key) {
		return lists.get(key);
	}

	@Nullable
	public SortedUniqueList<V> getList(K key) {
		return lists.get(key);
	}

	@Override
	public void remove(K key, V value) {
		SortedUniqueList<V> list = lists.get(key);
		if (list != null) {
			list.remove(value);
			// Dropping the empty list means getValues then returns null for that key, not an empty
			// list.
			if (list.isEmpty()) {
				lists.remove(key);
			}
		}
	}

	@Override
	public Set<K> keys() {
		return lists.keySet();
	}

	@Override
	public Collection<SortedUniqueList<V>> values() {
		return lists.values();
	}

	@Override
	public void clear() {
		lists.clear();
	}

	@Override
	public Collection<? extends List<V>> getAllForKey(K key) {
		SortedUniqueList<V> list = getList(key);
		// Gives an empty collection for an unknown key and otherwise a one-element collection
		// holding that key's list itself.
		return list == null ? Collections.<List<V>>emptyList() : Collections.singletonList((List<V>) list);
	}

	@Override
	public MultiMap<K, V> copy() {
		return snapshot();
	}

	public MultiMap<K, V> snapshot() {
		return new SortedMultiMapCache<K, V>(lists);
	}
}
