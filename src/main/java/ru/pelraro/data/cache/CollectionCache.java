/*
 * Answers QueryCriteria against the indexes of a source IndexedCache and returns a paged list of
 * values. query folds the criteria into one accumulator in a fixed order: matches of excluded
 * filters are united, items under index keys not among the excluded values are added, each
 * filter's matches are intersected, items under keys in getValues are dropped, then the list is
 * optionally sorted and paged. Each step takes the list built so far, which stays null until some
 * step produces items, and a step that meets null seeds the list rather than narrowing it. When
 * the source has no indexes or nothing was gathered, the result is an empty list.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

public abstract class CollectionCache<T extends Comparable<T>, ROW_ID> extends BatchingCache<T, ROW_ID> {

    /**
     * Wildcard-typed so indexes can be looked up by any IndexKey; the constructor and setter still
     * require a source keyed by ROW_ID.
     */
    private IndexedCache<?, T> source;

    public CollectionCache(MailboxContext account, ResourceObservable resourceObservable, IndexedCache<ROW_ID, T> source) {
        super(account, resourceObservable);
        this.source = source;
    }

    public IndexedCache<?, T> getSource() {
        return source;
    }

    public void setSource(IndexedCache<ROW_ID, T> source) {
        this.source = source;
    }

    /**
     * Because intersectFilters seeds a null list instead of narrowing it, a query with filters but
     * no excluded filters or excluded values starts from its first filter's matches.
     */
    public List<T> query(QueryCriteria<IndexKey<?, ?>> query) {
        List<T> result = null;
        if (source.hasIndexes()) {
            List<T> acc = unionFilters(query.getExcludedFilters(), null);
            acc = unionValues(query.getExcludedValues(), acc);
            acc = intersectFilters(query.getFilters(), acc);
            acc = excludeValues(query.getValues(), acc);
            // The comparator is raw, so it must accept T; a null comparator keeps the order in
            // which items were gathered.
            acc = sort(query.getComparator(), acc);
            result = acc;
        }
        return page(query, result);
    }

    private List<T> sort(Comparator comparator, List<T> result) {
        if (comparator != null && result != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    /**
     * Example: offset 10, limit 5, 12 items: limit becomes min(12, 15) = 12 and subList(10, 12)
     * gives 2 items. Offset and limit both 0 return the whole list, a negative offset is clamped
     * to 0, and an offset at or past the end gives an empty list. The sublist is a view backed by
     * the accumulated list.
     */
    private List<T> page(QueryCriteria<IndexKey<?, ?>> query, List<T> result) {
        if (result == null || query.getOffset() >= result.size()) {
            result = Collections.emptyList();
        } else {
            int offset = Math.max(0, query.getOffset());
            int limit = Math.max(0, query.getLimit());
            if (offset > 0 || limit > 0) {
                limit = (limit != 0 ? Math.min(result.size(), limit + offset) : result.size());
                result = result.subList(offset, limit);
            }
        }
        return result;
    }

    /**
     * Within each key, every filter that meets a null result seeds it; every later one keeps only
     * items present in at least one of that filter's buckets. With no filters the input, possibly
     * null, passes through unchanged.
     */
    private List<T> intersectFilters(Map<IndexKey<?, ?>, Set<CacheFilter<?>>> filters, List<T> result) {
        for (Map.Entry<IndexKey<?, ?>, Set<CacheFilter<?>>> filterEntry : filters.entrySet()) {
            IndexKey<?, ?> key = filterEntry.getKey();
            @SuppressWarnings("unchecked")
            Set<CacheFilter<Object>> fkFilters = (Set<CacheFilter<Object>>)(Set<?>)filterEntry.getValue();
            @SuppressWarnings("unchecked")
            MultiMap<Object, T> index = (MultiMap<Object, T>) source.createIndex(key);
            for (CacheFilter<Object> filter : fkFilters) {
                Collection<? extends List<T>> filtered = filter.collect(index);
                if (result == null) {
                    // for "first" filter
                    result = collectAll(filtered);
                } else {
                    Set<T> acc = new LinkedHashSet<>();
                    for (List<T> list : filtered){
                        acc.addAll(list);
                    }
                    // retainAll keeps the accumulator's order and drops only items outside this
                    // filter's union.
                    result.retainAll(acc);
                }
            }
        }
        return result;
    }

    /*
     * Keeps items whose index key is not among the given values
     */
    private List<T> excludeValues(Map<IndexKey<?, ?>, Set<Object>> excluded, List<T> result) {
        // Example: values {A} on an index with keys A and B gathers only B's items, so an item
        // filed under both A and B survives while one filed only under A is dropped.
        for (Map.Entry<IndexKey<?, ?>, Set<Object>> excludedEntry : excluded.entrySet()) {
            IndexKey<?, ?> key = excludedEntry.getKey();
            Set<Object> values = excludedEntry.getValue();
            Set<T> acc = null;
            // Decided once per key, so when this key seeds the result, every surviving index key
            // keeps adding to it instead of narrowing it.
            boolean first = result == null;
            MultiMap<Object, T> index = (MultiMap<Object, T>) source.createIndex(key);
            for (Object indexKey : index.keys()) {
                if (!values.contains(indexKey)) {
                    Collection<? extends List<T>> values2 = index.getAllForKey(indexKey);
                    if (first) {
                        // for "first" filter
                        result = addValueResults(indexKey, index, result);
                    } else {
                        if (acc == null){
                            acc = new LinkedHashSet<>();
                        }
                        for (List<T> part : values2) {
                            acc.addAll(part);
                        }
                    }
                }
            }
            // When the result was first set in this same loop, it is kept as built; otherwise a
            // null acc means no item is kept.
            if (first) {
                if (result == null) {
                    result = new SortedUniqueList<>();
                }
            }
            else if (acc != null){
                result.retainAll(acc);
            }
            else {
                result.clear();
            }
        }
        return result;
    }

    private List<T> unionFilters(Map<IndexKey<?, ?>, Set<CacheFilter<?>>> filters, List<T> result) {
        for (Map.Entry<IndexKey<?, ?>, Set<CacheFilter<?>>> filterEntry : filters.entrySet()) {
            IndexKey<?, ?> key = filterEntry.getKey();
            @SuppressWarnings("unchecked")
            Set<CacheFilter<Object>> fkFilters = (Set<CacheFilter<Object>>)(Set<?>)filterEntry.getValue();
            @SuppressWarnings("unchecked")
            MultiMap<Object, T> index = (MultiMap<Object, T>) source.createIndex(key);
            for (CacheFilter<Object> filter : fkFilters) {
                result = addFilterResults(filter, index, result);
            }
        }
        return result;
    }

    /**
     * Adds every item filed under an index key not in the given set, so the excluded values of a
     * query widen the result rather than narrow it.
     */
    private List<T> unionValues(Map<IndexKey<?, ?>, Set<Object>> values, List<T> result) {
        for (Map.Entry<IndexKey<?, ?>, Set<Object>> valueEntry  : values.entrySet()) {
            IndexKey<?, ?> key = valueEntry.getKey();
            Set<Object> kValues = valueEntry.getValue();
            MultiMap<Object, T> index = (MultiMap<Object, T>) source.createIndex(key);
            for (Object indexKey : index.keys()) {
                if (!kValues.contains(indexKey)) {
                    result = addValueResults(indexKey, index, result);
                }
            }

        }
        return result;
    }

    /**
     * Creates the accumulator on demand, so the first step that finds matches seeds the query
     * result, and appends every item of every matched bucket.
     */
    private List<T> addFilterResults(CacheFilter<Object> filter, MultiMap<Object, T> index, List<T> result) {
        Collection<? extends List<T>> filtered = filter.collect(index);
        if (result == null) {
            result = new SortedUniqueList<>();
        }
        for (List<T> tsToAdd : filtered) {
            for (T tToAdd : tsToAdd) {
                result.add(tToAdd);
            }
        }
        return result;
    }

    /**
     * Same as addFilterResults, but takes all buckets stored under one exact index key.
     */
    private List<T> addValueResults(Object key, MultiMap<Object, T> index, List<T> result) {
        Collection<? extends List<T>> values = index.getAllForKey(key);
        if (result == null) {
            result = new SortedUniqueList<>();
        }
        for (List<T> items : values) {
            for (T item : items) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Builds a fresh list from every matched bucket, used when the first filter seeds the
     * intersection.
     */
    private List<T> collectAll(Collection<? extends List<T>> filtered) {
        List<T> result = new SortedUniqueList<>();
        for (List<T> tsToAdd : filtered) {
            for (T tToAdd : tsToAdd) {
                result.add(tToAdd);
            }
        }
        return result;
    }
}
