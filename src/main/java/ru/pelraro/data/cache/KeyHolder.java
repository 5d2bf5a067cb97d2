/*
 * Filter for one exact key: collect returns the index's lists for the key last given to setValue.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;

class KeyHolder<K> implements CacheFilter<K> {
    private K value;

    public void setValue(K value) {
        this.value = value;
    }

    @Override
    public <T> Collection<? extends List<T>> collect(MultiMap<K, T> index) {
        return index.getAllForKey(value);
    }
}
