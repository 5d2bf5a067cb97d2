/*
 * Keeps values in a HashMap keyed by ID and forwards change notices about them to a
 * ResourceObservable, as a base that subclasses extend by overriding its item methods. The
 * CacheStore methods put, get and update route through putItem, getItem and addItem, so overriding
 * one of those changes both paths. notifyAdded and notifyRemoved read the account's profile and
 * send nothing while it is null, while notifyChanged and notifyInvalidated always send.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

/**
 * A base class for composite cache implementations.
 *
 * @param <T>  type of stored value objects
 * @param <ID> type of identifiers
 */
public class BaseCache<T extends Comparable<T>, ID> implements CacheStore<T, ID> {

    private final ResourceObservable resourceObservable;
    private Map<ID, T> items;
    private final MailboxContext account;


    public BaseCache(MailboxContext account, ResourceObservable resourceObservable) {
        this.resourceObservable = resourceObservable;
        this.account = account;
        items = new HashMap<>();
    }

    private ResourceObservable getResourceObservable() {
        return resourceObservable;
    }

    public void putItem(ID key, T item) {
        items.put(key, item);
    }

    public T getItem(ID id) {
        return items.get(id);
    }

    @Override
    public void remove(ID id) {
        items.remove(id);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int size() {
        return items.size();
    }

    protected Map<ID, T> getItems() {
        return items;
    }

    /**
     * Scans every stored value, keeps those the predicate accepts and sorts them by their natural
     * order; an empty cache or no match gives an empty list, not null.
     */
    public List<T> filter(Predicate<T> t) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<ID, T> entry : items.entrySet()) {
            T value = entry.getValue();
            if (((Predicate) t).test(value)) {
                result.add(value);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * The UriSource is asked for its URI only after the profile check passes, so a URI built from
     * the profile is never computed without one.
     */
    protected void notifyAdded(UriSource uriSource) {
        if (account.getProfile() != null) {
            notifyChanged(uriSource.getUri());
        }
    }

    protected void notifyRemoved(UriSource uriSource) {
        if (account.getProfile() != null) {
            notifyInvalidated(uriSource.getUri());
        }
    }

    protected void notifyChanged(Uri uri) {
        getResourceObservable().notifyResourceChanged(uri);
    }

    protected void notifyInvalidated(Uri uri) {
        getResourceObservable().notifyResourceInvalidated(uri);
    }

    public MailboxContext getAccount() {
        return account;
    }

    /**
     * Does nothing here, so update has no effect unless a subclass overrides this.
     */
    protected void addItem(T item) {
    }

    @Override
    public void update(T item) {
        addItem(item);
    }

    @Override
    public void put(ID key, T item) {
        putItem(key, item);
    }

    @Override
    public T get(ID key) {
        return getItem(key);
    }

    /**
     * Both batch calls do nothing at this level.
     */
    @Override
    public void beginBatch() {

    }

    @Override
    public void endBatch() {

    }

    public static interface Predicate<T> {
        boolean test(T t);
    }

    public static interface UriSource {
        Uri getUri();
    }

}
