/*
 * Wraps another IndexedCache and forwards every operation to it unchanged, so a subclass can
 * override single calls while the rest still reach the delegate. copy() returns the delegate's own
 * copy, which is not wrapped again.
 */
package ru.pelraro.data.cache;

import java.util.Collection;

public class CacheWrapper<ID, V> implements IndexedCache<ID, V> {
	private final IndexedCache<ID, V> delegate;

	public CacheWrapper(IndexedCache<ID, V> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void clear() {
		delegate.clear();
	}

	@Override
	public <T> MultiMap<T, V> createIndex(IndexKey<T, ?> indexKey) {
		return delegate.createIndex(indexKey);
	}

	@Override
	public boolean hasIndexes() {
		return delegate.hasIndexes();
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public void remove(V metaThread) {
		delegate.remove(metaThread);
	}

	@Override
	public void insert(V value) {
		delegate.insert(value);
	}

	@Override
	public void insertAll(Collection<CacheEntry<ID, V>> valueList) {
		delegate.insertAll(valueList);
	}

	@Override
	public IndexedCache<ID, V> copy() {
		// Copying goes through copyDelegate, so overriding copyDelegate in a subclass also changes
		// what copy returns.
		return copyDelegate();
	}

	public IndexedCache<ID, V> copyDelegate() {
		return delegate.copy();
	}

	public final IndexedCache<ID, V> getDelegate() {
		return delegate;
	}
}
