/*
 * Keeps one IndexedCache per class in a ConcurrentHashMap; registering a class again replaces its
 * cache, and getCache returns null for a class never registered.
 */
package ru.pelraro.data.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassCacheRegistry {
	private Map<Class<?>, IndexedCache> cachesByClass = new ConcurrentHashMap<Class<?>, IndexedCache>();

	public ClassCacheRegistry() {
	}

	public <T, ID> void register(Class<T> clazz, IndexedCache<ID, T> cache) {
		cachesByClass.put(clazz, cache);
	}

	public <T> IndexedCache getCache(Class<T> clazz) {
		return cachesByClass.get(clazz);
	}
}
