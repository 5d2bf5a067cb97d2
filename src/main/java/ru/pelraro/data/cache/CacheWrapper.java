package ru.pelraro.data.cache;

import java.util.Collection;

/**
 * Passes every call on to the wrapped cache; the raw-typed overrides cast back to V without
 * checking.
 */
public class CacheWrapper<ID, V> implements ObjectCache2<ID, V> {
	private final ObjectCache2<ID, V> delegate;

	public CacheWrapper(ObjectCache2<ID, V> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void clear() {
		delegate.clear();
	}

	@Override
	public MultiMap createIndex(IndexKey indexKey) {
		return delegate.createIndex(indexKey);
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public void remove(Object metaThread) {
		delegate.remove((V) metaThread);
	}

	@Override
	public void insert(Object value) {
		delegate.insert((V) value);
	}

	@Override
	public void insertAll(Collection valueList) {
		delegate.insertAll(valueList);
	}

	@Override
	public ObjectCache2<ID, V> copy() {
		// Copies the wrapped cache, not the wrapper, so the copy is a plain delegate and no longer
		// a CacheWrapper.
		return copyDelegate();
	}

	public ObjectCache2<ID, V> copyDelegate() {
		return delegate.copy();
	}

	public final ObjectCache2<ID, V> getDelegate() {
		return delegate;
	}
}
