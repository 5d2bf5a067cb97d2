package ru.pelraro.data.cache;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public interface QueryCriteria<K> {

    /**
     * Mapping of index keys to requested filters
     */
    Map<K, Set<CacheFilter<?>>> getFilters();

    /**
     * Filters whose matches are added together to form the starting result.
     */
    Map<K, Set<CacheFilter<?>>> getExcludedFilters();

    /**
     * Values whose items are removed from the result, per index key.
     */
    Map<K, Set<Object>> getValues();

    /**
     * Mapping of index keys to excluded values
     */
    Map<K, Set<Object>> getExcludedValues();

    /**
     * Maximum number of results for this query.
     * = 0 means - no limit.
     */
    int getLimit();

    /**
     * Offset for pagination results
     */
    int getOffset();

    /**
     * Sorting criteria
     * = null means no sort is needed
     */
    Comparator<?> getComparator();
}
