/*
 * Named index columns for mail items, each able to create the filter used to query its index.
 * Every column except DATE creates a KeyHolder for exact-key lookup; DATE creates a RangeFilter.
 * Each create call returns a new filter object, so callers can set a value on one without
 * affecting another.
 */
package ru.pelraro.data.cache;

import java.util.Date;

import ru.pelraro.logic.content.MailItemTransactionCategory;

public class MailColumn<T, S extends CacheFilter<T>> implements IndexKey<T, S> {

    /**
     * The name is used only by toString; the generic types tie each column to its key type and
     * filter type, for example FOLDER to Long keys and KeyHolder<Long>.
     */
    public static final IndexKey<String, KeyHolder<String>> ACCOUNT = new MailColumn<>("ACCOUNT", new ListFactory<String>());
    public static final IndexKey<String, KeyHolder<String>> THREAD = new MailColumn<>("THREAD", new ListFactory<String>());
    public static final IndexKey<String, KeyHolder<String>> TO = new MailColumn<>("TO", new ListFactory<String>());
    public static final IndexKey<String, KeyHolder<String>> FROM = new MailColumn<>("FROM", new ListFactory<String>());
    public static final IndexKey<String, KeyHolder<String>> SUBJECT = new MailColumn<>("SUBJECT", new ListFactory<String>());
    public static final IndexKey<String, KeyHolder<String>> SNIPPET = new MailColumn<>("SNIPPET", new ListFactory<String>());
    public static final IndexKey<Long, KeyHolder<Long>> FOLDER = new MailColumn<>("FOLDER", new ListFactory<Long>());
    public static final IndexKey<Boolean, KeyHolder<Boolean>> IS_NEW = new MailColumn<>("IS_NEW", new ListFactory<Boolean>());
    public static final IndexKey<Boolean, KeyHolder<Boolean>> IS_MARKED = new MailColumn<>("IS_MARKED", new ListFactory<Boolean>());
    public static final IndexKey<Boolean, KeyHolder<Boolean>> HAS_ATTACH = new MailColumn<>("HAS_ATTACH", new ListFactory<Boolean>());
    public static final IndexKey<String, KeyHolder<String>> BODY = new MailColumn<>("BODY", new ListFactory<String>());
    /**
     * DATE alone uses SortedFactory, so its filter is a RangeFilter over Date rather than a
     * KeyHolder.
     */
    public static final IndexKey<Date, RangeFilter<Date>> DATE = new MailColumn<>("DATE", new SortedFactory<Date>());
    public static final IndexKey<MailItemTransactionCategory, KeyHolder<MailItemTransactionCategory>> TRANSACTION_CATEGORY = new MailColumn<>("TRANSACTION_CATEGORY", new ListFactory<MailItemTransactionCategory>());

    private final ValueFactory<T, S> factory;
    private final String columnName;

    public MailColumn(String columnName, ValueFactory<T, S> factory) {
        this.columnName = columnName;
        this.factory = factory;
    }

    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public S create() {
        return factory.create();
    }

    /**
     * Creates a new filter for the column on each call.
     */
    private interface ValueFactory<T, S extends CacheFilter<T>> {
        public S create();
    }


    /**
     * Implements ValueFactory as a raw type, so create returns a plain CacheFilter that the
     * MailColumn constructor accepts for any filter type; each call returns a new KeyHolder.
     */
    private static class ListFactory<T> implements ValueFactory {
        @Override
        public CacheFilter create() {
            return newKeyHolder();
        }

        public KeyHolder<T> newKeyHolder() {
            return new KeyHolder<>();
        }
    }

    /**
     * Raw counterpart of ListFactory for ordered keys; each call returns a new RangeFilter.
     */
    private static class SortedFactory<T extends Comparable<T>> implements ValueFactory {
        @Override
        public CacheFilter create() {
            return newRangeFilter();
        }

        public RangeFilter<T> newRangeFilter() {
            return new RangeFilter<>();
        }
    }
}
