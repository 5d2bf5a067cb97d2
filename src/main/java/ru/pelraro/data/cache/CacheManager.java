/*
 * Keeps an in-memory map of objects for each class, guarded by one read-write lock, and turns each
 * change into a request for a CacheHandler. Each write method takes the write lock, updates the
 * class's map, keeps any registered IndexedCache in step and marks that class dirty, then queues a
 * request through the OperationBatch. When the batch dispatches, the queued requests are gathered
 * into one list, a copy of each dirty index is appended, and the list goes to the handler as a
 * single message with code 1. beginBatch and endBatch bracket this with lock and unlock notices
 * that are sent at once with code 2.
 */
package ru.pelraro.data.cache;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheManager implements TransactionalObjectCache {
    private final CacheHandler handler;
    /**
     * One synchronized HashMap per class, created lazily by getOrCreateMap and never taken out of
     * this map; clear and clearAll empty the per-class maps but keep them.
     */
    private final ConcurrentHashMap<Class<?>, Map<?, ?>> cachesByClass;
    private final ClassCacheRegistry indexes;
    private final OperationBatch batch;
    /**
     * Classes whose index changed since the last dispatch; markDirty fills it during writes and
     * OperationBatch.dispatch empties it.
     */
    private final Set<Class<?>> dirtyClasses = new HashSet<>();
    /**
     * Reads share this lock; writes, batch begin and end, and cancelNotifications take it
     * exclusively.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();


    public CacheManager(CacheHandler handler) {
        this.handler = handler;
        cachesByClass = new ConcurrentHashMap<>();
        indexes = new ClassCacheRegistry();
        batch = new OperationBatch();
    }

    /**
     * Registers the index for the class so later writes on that class update it; nothing here
     * inserts the items already in the map.
     */
    public <T, ID> void setIndex(final Class<T> clazz, final IndexedCache<ID, T> index) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                indexes.register(clazz, index);
                return null;
            }
        });
    }

    @Override
    public <T> void registerClass(final Class<T> clazz) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                getOrCreateMap(clazz);
                return null;
            }
        });
    }

    public <T, ID> Collection<T> getAll(final Class<T> clazz) {
        return runRead(new Callable<Collection<T>>() {
            @Override
            public Collection<T> call() throws Exception {
                // A copy taken under the read lock, so callers can iterate it while others write.
                return new ArrayList<>(getOrCreateMap(clazz).values());
            }
        });
    }

    /**
     * Walks the live map with its own iterator so matching entries are removed in place; for each
     * removal the item leaves the index too, if there is one, and a REMOVE carrying the key and a
     * null value is queued.
     */
    public <T> void removeIf(final Class<T> clazz, final EntryMatcher<T> matcher) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Iterator<? extends Map.Entry<?, T>> iterator = getOrCreateMap(clazz).entrySet().iterator();
                IndexedCache<?, T> index = indexes.getCache(clazz);
                while (iterator.hasNext()) {
                    Map.Entry<?, T> entry = iterator.next();
                    if (matcher.matches(entry.getValue())) {
                        iterator.remove();
                        if (index != null) {
                            index.remove(entry.getValue());
                            markDirty(clazz);
                        }
                        notifyListener(clazz, new CacheEntry<>(entry.getKey(), null), CacheHandler.CacheOperation.REMOVE);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public <T, ID> T get(final Class<T> clazz, final ID id) {
        return runRead(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return getOrCreateMap(clazz).get(id);
            }
        });
    }

    @Override
    public <T, ID> void put(final Class<T> clazz, final ID id, final T t) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                IndexedCache<ID, T> index = indexes.getCache(clazz);
                if (index != null) {
                    index.insert(t);
                    markDirty(clazz);
                }
                Map<ID, T> map = getOrCreateMap(clazz);
                map.put(id, t);
                notifyListener(clazz, new CacheEntry<>(id, t), CacheHandler.CacheOperation.PUT);
                return null;
            }
        });
    }

    @Override
    public <T, ID> void remove(final Class<T> clazz, final ID id) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID, T> map = getOrCreateMap(clazz);
                IndexedCache<ID, T> index = indexes.getCache(clazz);
                if (index != null) {
                    T item = map.get(id);
                    if (item != null) {
                        index.remove(item);
                    }
                    markDirty(clazz);
                }

                map.remove(id);
                notifyListener(clazz, new CacheEntry<>(id, null), CacheHandler.CacheOperation.REMOVE);
                return null;
            }
        });
    }

    @Override
    public <T, ID> T updateId(final Class<T> clazz, final ID id, final ID newId) {
        return runWrite(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Map<ID, T> map = getOrCreateMap(clazz);
                // The item moves from the old id to the new one; a missing id changes nothing.
                T item = map.remove(id);
                if (item != null) {
                    map.put(newId, item);
                }
                postChange(clazz, new CacheEntry<>(id, (T) null), newId, CacheHandler.CacheOperation.CHANGE_ID);
                return item;
            }
        });
    }

    @Override
    public <ID, T> void putEntry(final Class<T> clazz, final CacheEntry<ID, T> entry) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID, T> map = getOrCreateMap(clazz);
                if (map.containsKey(entry.getKey())) {
                    map.remove(entry.getKey());
                    map.put(entry.getKey(), entry.getValue());
                    notifyListener(clazz, entry, CacheHandler.CacheOperation.UPDATE);

                    IndexedCache<ID, T> index = indexes.getCache(clazz);
                    if (index != null) {
                        index.insertAll(Collections.singletonList(entry));
                        markDirty(clazz);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public <ID, T> void putAll(final Class<T> clazz, final Collection<CacheEntry<ID, T>> entries) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                int insertedNumber = 0;
                List<CacheEntry<ID, T>> inserted = new ArrayList<>();
                Map<ID, T> map = getOrCreateMap(clazz);
                for (CacheEntry<ID, T> entry : entries) {
                    if (map.containsKey(entry.getKey())) {
                        insertedNumber++;
                        inserted.add(entry);
                        map.remove(entry.getKey());
                        map.put(entry.getKey(), entry.getValue());
                        notifyListener(clazz, entry, CacheHandler.CacheOperation.UPDATE);
                    }
                }

                IndexedCache<ID, T> index = indexes.getCache(clazz);
                // The index gets only the entries put above, whose keys already existed.
                if (index != null && insertedNumber != 0) {
                    index.insertAll(inserted);
                    markDirty(clazz);
                }
                return null;
            }
        });
    }

    /**
     * Notices do not reach the handler when the change is made; they wait in the batch until it
     * dispatches.
     */
    private <ID, T> void notifyListener(final Class<T> clazz, final CacheEntry<ID, T> entry, final CacheHandler.CacheOperation operation) {
        enqueue(new CacheHandler.CacheRequest<>(operation, entry, clazz));
    }

    /**
     * The callback keeps the request and appends it to the list that OperationBatch.dispatch
     * passes to every callback, so requests appear in the order of the callback list.
     */
    private void enqueue(final CacheHandler.CacheRequest<?, ?> request) {
        batch.enqueue(new DeferredCallbackQueue.Callback<List<CacheHandler.CacheRequest<?, ?>>>() {
            @Override
            public void onResult(List<CacheHandler.CacheRequest<?, ?>> target) {
                target.add(request);
            }
        });
    }

    @Override
    public <T> void clear(final Class<T> clazz) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                getOrCreateMap(clazz).clear();
                IndexedCache<?, T> index = indexes.getCache(clazz);
                if (index != null) {
                    index.clear();
                    markDirty(clazz);
                }
                postChange(clazz, null, null, CacheHandler.CacheOperation.CLEAR);
                return null;
            }
        });
    }

    @Override
    public void clearAll() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                for (Class<?> clazz : cachesByClass.keySet()) {
                    cachesByClass.get(clazz).clear();
                }
                for (Class<?> clazz : cachesByClass.keySet()) {
                    IndexedCache<?, ?> index = indexes.getCache(clazz);
                    if (index != null) {
                        index.clear();
                        markDirty(clazz);
                    }
                    postChange(clazz, null, null, CacheHandler.CacheOperation.CLEAR);
                }
                return null;
            }
        });
    }

    private <T> void markDirty(Class<T> clazz) {
        if (!dirtyClasses.contains(clazz)) {
            dirtyClasses.add(clazz);
        }
    }

    @Override
    public void beginBatch() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                if (batch.isIdle()) {
                    postOperation(2, CacheHandler.CacheOperation.LOCK_NOTIFICATION);
                }
                batch.beginBatch();
                return null;
            }
        });
    }

    @Override
    public void endBatch() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                batch.endBatch();
                if (batch.isIdle()) {
                    postOperation(2, CacheHandler.CacheOperation.UNLOCK_NOTIFICATION);
                }
                return null;
            }
        });
    }

    @Override
    public <T> int size(final Class<T> clazz) {
        return runRead(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getOrCreateMap(clazz).size();
            }
        });
    }

    @Override
    public int sizeAll() {
        return runRead(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int result = 0;
                for (Map<?, ?> map : cachesByClass.values()) {
                    result += map.size();
                }
                return result;
            }
        });
    }

    /**
     * A candidate map is built on every call and kept only if putIfAbsent finds no map for the
     * class, so threads racing on a new class all end up with the single map that won.
     */
    private <T, ID> Map<ID, T> getOrCreateMap(Class<T> clazz) {
        Map<ID, T> created = Collections.synchronizedMap(new HashMap<ID, T>());
        Map<ID, T> registered = (Map<ID, T>) cachesByClass.putIfAbsent(clazz, created);
        return registered == null ? created : registered;
    }

    /**
     * Drops handler messages with code 1, the batched request lists still waiting in the queue;
     * lock and unlock messages use code 2 and stay. Messages already handled directly on the
     * looper thread are not affected.
     */
    public void cancelNotifications() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                handler.removeMessages(1);
                return null;
            }
        });
    }

    /**
     * Sends a one-request list immediately, without going through the batch.
     */
    private void postOperation(int what, CacheHandler.CacheOperation operation) {
        postSingle(what, new CacheHandler.CacheRequest<>(operation));
    }

    private <T, ID> void postChange(Class<T> clazz, CacheEntry<ID, T> entry, ID newKey, CacheHandler.CacheOperation operation) {
        // Goes through the batch as the other notices do, so it reaches the handler after the
        // changes made before it.
        enqueue(new CacheHandler.CacheRequest<>(operation, entry, newKey, clazz));
    }

    private void postSingle(int what, CacheHandler.CacheRequest<?, ?> request) {
        ArrayList<CacheHandler.CacheRequest<?, ?>> requests = new ArrayList<>();
        requests.add(request);
        postMessage(what, requests);
    }

    private void postMessage(int what, ArrayList<CacheHandler.CacheRequest<?, ?>> requests) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = requests;
        dispatch(message);
    }

    /**
     * On the handler's own looper thread the message is handled synchronously through
     * handler.dispatch; from any other thread it is queued with sendMessage.
     */
    private void dispatch(Message message) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            handler.dispatch(message);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Any exception from the action, checked or unchecked, is rethrown wrapped in a
     * RuntimeException, and the lock is released in finally either way.
     */
    private <T> T runWrite(Callable<T> action) {
        lock.writeLock().lock();
        try {
            return action.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Same wrapping as runWrite, under the shared read lock, so reads can run together but never
     * alongside a write.
     */
    private <T> T runRead(Callable<T> action) {
        lock.readLock().lock();
        try {
            return action.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Test applied by removeIf to each stored item.
     */
    public interface EntryMatcher<T> {
        boolean matches(T item);
    }

    /**
     * Turns the deferred callbacks into one request list per dispatch and posts it with code 1.
     */
    private class OperationBatch extends DeferredCallbackQueue<List<CacheHandler.CacheRequest<?, ?>>> {
        @Override
        protected void dispatch(List<Callback<List<CacheHandler.CacheRequest<?, ?>>>> callbacks) {
            // With no callbacks nothing is posted, even if classes are dirty; the dirty set then
            // waits for the next dispatch.
            if (callbacks.isEmpty()) {
                return;
            }
            final ArrayList<CacheHandler.CacheRequest<?, ?>> requests = new ArrayList<>();
            for (DeferredCallbackQueue.Callback<List<CacheHandler.CacheRequest<?, ?>>> callback : callbacks) {
                callback.onResult(requests);
            }

            // Each dirty class adds one INDEX_COPY request with a copy of its index, placed after
            // all the entry notices of this dispatch.
            for (Class<?> clazz : dirtyClasses) {
                IndexedCache index = indexes.getCache(clazz);
                //noinspection unchecked
                index = (IndexedCache) index.copy();
                requests.add(new CacheHandler.CacheRequest<>(CacheHandler.CacheOperation.INDEX_COPY, clazz, index));
            }
            // Because the set is cleared here, a class is copied once per dispatch no matter how
            // many writes touched it.
            dirtyClasses.clear();
            postMessage(1, requests);
        }
    }
}
