/*
 * Builds immutable-looking query criteria for an indexed cache: a CacheIndexBuilder collects
 * filters, excluded filters and plain values, each grouped by IndexKey, plus limit, offset and
 * comparator, and build() hands its own maps to a private CacheIndex constructor. Filters come
 * from indexKey.create(), which yields a KeyHolder or RangeFilter that is then given its value or
 * range before it is stored. CacheIndex exposes the maps through the QueryCriteria getters and
 * compares by the four maps alone. Because the maps are passed without copying, adding to a
 * builder after build() also changes every CacheIndex it already built.
 */
package ru.pelraro.data.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CacheIndex implements QueryCriteria<IndexKey<?, ?>> {
    /**
     * Filters per key; this is the map getFilters returns.
     */
    private Map<IndexKey<?, ?>, Set<CacheFilter<?>>> entityIndex;
    /**
     * Filters per key added through addEntityRef or the keyed builder constructor;
     * getExcludedFilters returns this map.
     */
    private Map<IndexKey<?, ?>, Set<CacheFilter<?>>> entityRefIndex;
    private Map<IndexKey<?, ?>, Set<Object>> valueIndex;
    private Map<IndexKey<?, ?>, Set<Object>> valueRefIndex;
    private Comparator<?> comparator;
    /**
     * Limit and offset stay 0 and the comparator stays null unless the builder sets them.
     */
    private int limit;
    private int offset;

    private CacheIndex(Map<IndexKey<?, ?>, Set<CacheFilter<?>>> entityIndex, Map<IndexKey<?, ?>,
                    Set<CacheFilter<?>>> entityRefIndex, Map<IndexKey<?, ?>, Set<Object>> valueIndex,
                       Map<IndexKey<?, ?>, Set<Object>> valueRefIndex,
                       int limit, int offset, Comparator<?> comparator) {
        this.entityIndex = entityIndex;
        this.entityRefIndex = entityRefIndex;
        this.valueIndex = valueIndex;
        this.valueRefIndex = valueRefIndex;
        this.limit = limit;
        this.offset = offset;
        this.comparator = comparator;
    }

    /**
     * Equality and hash use only the four maps, so two indexes that differ only in limit, offset
     * or comparator are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheIndex that = (CacheIndex) o;

        if (entityIndex != null ? !entityIndex.equals(that.entityIndex) : that.entityIndex != null) return false;
        if (entityRefIndex != null ? !entityRefIndex.equals(that.entityRefIndex) : that.entityRefIndex != null)
            return false;
        return !(valueIndex != null ? !valueIndex.equals(that.valueIndex) : that.valueIndex != null) &&
                !(valueRefIndex != null ? !valueRefIndex.equals(that.valueRefIndex) : that.valueRefIndex != null);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same four maps equals compares, with 0 for a null
        // map, keeping hashCode consistent with equals.
        int result = (entityIndex != null ? entityIndex.hashCode() : 0);
        result = 31 * result + (entityRefIndex != null ? entityRefIndex.hashCode() : 0);
        result = 31 * result + (valueIndex != null ? valueIndex.hashCode() : 0);
        result = 31 * result + (valueRefIndex != null ? valueRefIndex.hashCode() : 0);
        return result;
    }

    @Override
    public Map<IndexKey<?, ?>, Set<CacheFilter<?>>> getFilters() {
        return entityIndex;
    }

    @Override
    public Map<IndexKey<?, ?>, Set<CacheFilter<?>>> getExcludedFilters() {
        return entityRefIndex;
    }

    @Override
    public Map<IndexKey<?, ?>, Set<Object>> getValues() {
        return valueIndex;
    }

    @Override
    public Map<IndexKey<?, ?>, Set<Object>> getExcludedValues() {
        return valueRefIndex;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public Comparator<?> getComparator() {
        return comparator;
    }

    /**
     * Each builder owns fresh HashMaps; setters return this so calls can be chained before
     * build().
     */
    public static class CacheIndexBuilder {
        private Map<IndexKey<?, ?>, Set<CacheFilter<?>>> entityIndex = new HashMap<IndexKey<?, ?>,
                Set<CacheFilter<?>>>();
        private Map<IndexKey<?, ?>, Set<CacheFilter<?>>> entityRefIndex = new HashMap<IndexKey<?, ?>,
                Set<CacheFilter<?>>>();
        private Map<IndexKey<?, ?>, Set<Object>> valueIndex = new HashMap<IndexKey<?, ?>, Set<Object>>();
        private Map<IndexKey<?, ?>, Set<Object>> valueRefIndex = new HashMap<IndexKey<?, ?>, Set<Object>>();
        private int limit;
        private int offset;
        private Comparator<?> comparator;

        public CacheIndexBuilder() {
        }

        /**
         * Starts the builder with one entry in the excluded-filter map for the given key and
         * value.
         */
        public <T> CacheIndexBuilder(IndexKey<T, ? extends KeyHolder<T>> indexKey, T id) {
            this();
            addEntityRef(indexKey, id);
        }

        /**
         * The key's factory must produce a RangeFilter; its bounds are set before the filter is
         * stored under that key among the filters.
         */
        public <T extends Comparable<T>> CacheIndexBuilder addRange(IndexKey<T, ? extends RangeFilter<T>> indexKey, T lower, T upper) {
            RangeFilter<T> entity = indexKey.create();
            entity.setRange(lower, upper);
            putEntityInSet(entityIndex, indexKey, entity);
            return this;
        }

        public <T> CacheIndexBuilder addEntity(IndexKey<T, ? extends KeyHolder<T>> indexKey, T id) {
            KeyHolder<T> entity = indexKey.create();
            entity.setValue(id);
            putEntityInSet(entityIndex, indexKey, entity);
            return this;
        }

        public <T> CacheIndexBuilder addEntityRef(IndexKey<T, ? extends KeyHolder<T>> indexKey, T key) {
            KeyHolder<T> entity = indexKey.create();
            entity.setValue(key);
            putEntityInSet(entityRefIndex, indexKey, entity);
            return this;
        }

        /**
         * Stores the raw value under the key in the value map, with no filter object created.
         */
        public <T> CacheIndexBuilder addValue(IndexKey<T, ? extends KeyHolder<T>> indexKey, T id) {
            putValueInSet(valueIndex, indexKey, id);
            return this;
        }

        public CacheIndexBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public CacheIndexBuilder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public <T> CacheIndexBuilder setComparator(Comparator<?> comparator) {
            this.comparator = comparator;
            return this;
        }

        public CacheIndex build() {
            return new CacheIndex(entityIndex, entityRefIndex, valueIndex, valueRefIndex, limit, offset, comparator);
        }

        /**
         * Creates the key's set on first use; being a HashSet, a value equal to one already
         * present is not added again, so adding 5 twice under one key leaves a set of size 1.
         */
        private <T> void putValueInSet(Map<IndexKey<?, ?>, Set<Object>> index, IndexKey<T, ?> indexKey, T id) {
            Set<Object> values = index.get(indexKey);
            if (values == null) {
                values = new HashSet<Object>();
                index.put(indexKey, values);
            }
            values.add(id);
        }

        /**
         * Same lazy grouping as putValueInSet, but for filter objects, so several filters can
         * share one key.
         */
        private <T> void putEntityInSet(Map<IndexKey<?, ?>, Set<CacheFilter<?>>> index,
                                        IndexKey<T, ?> indexKey,
                                        CacheFilter<?> entity) {
            Set entities = index.get(indexKey);
            if (entities == null) {
                entities = new HashSet<CacheFilter<?>>();
                index.put(indexKey, entities);
            }
            entities.add(entity);
        }
    }
}
