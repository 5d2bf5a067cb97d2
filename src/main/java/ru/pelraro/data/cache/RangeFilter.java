package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Items of the "from" key minus those of the "to" key; when the two keys are equal, only the
 * "from" items.
 */
class RangeFilter<K extends Comparable<K>> implements CacheFilter<K> {

    private K from;
    private K to;

    /**
     * Both bounds must be set before collect runs; a null "to" throws there.
     */
    public void setRange(K from, K to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public <T> Collection<? extends List<T>> collect(MultiMap<K, T> index) {
        // If the index has no bucket for "from", this may be null, which the copy below treats
        // as empty.
        List<T> fromItems = index.getValues(from);
        if (to.equals(from)) {
            return Collections.singletonList(fromItems);
        } else {
            List<T> result = fromItems == null ? new ArrayList<>() : new ArrayList<>(fromItems);
            List<T> toItems = index.getValues(to);
            if (toItems != null) {
                result.removeAll(toItems);
            }
            return Collections.singletonList(result);
        }
    }
}
