/*
 * Central registry for mailbox data: one CacheStore per supported class is created in the
 * constructor, and the generic get, put, remove, size and clear calls pick a store by class and
 * cast it. Every store receives a ChangeNotifier instead of the raw observable, so their change
 * notices are queued and merged per batch before reaching the real observable. beginBatch and
 * endBatch open and close the notifier's queue around every store's own batch.
 */
package ru.pelraro.data.cache;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;

public class MailboxCache implements CacheRegistry {

    /**
     * The classes cached: registerClass rejects any other, and batch, clearAll and sizeAll go
     * over these (MetaThread among them, so merged meta threads reach the cache).
     */
    private static final Set<Class<?>> SUPPORTED_CLASSES = new HashSet<Class<?>>() {
        private static final long serialVersionUID = -5900103594866552299L;

        {
            add(MailBoxFolder.class);
            add(MailMessage.class);
            add(MailboxProfile.class);
            add(Filter.class);
            add(MailThread.class);
            add(MailThreadRepresentation.class);
            add(MetaThread.class);
        }
    };
	private final MailboxContext logic;
	private final ChangeNotifier notifier;
	/**
	 * Filled once by initCaches; a class not in this map makes the generic calls throw
	 * NullPointerException, because caches.get returns null.
	 */
	private final ConcurrentHashMap<Class<?>, CacheStore<?, ?>> caches;

	public MailboxCache(MailboxContext logic, ResourceObservable resourceObservable) {
		this.logic = logic;
		notifier = new ChangeNotifier(resourceObservable);
		caches = new ConcurrentHashMap<Class<?>, CacheStore<?, ?>>();
		initCaches();
	}

	/**
	 * Whether the class is one this cache holds.
	 */
	public static boolean isCached(Class<?> clazz) {
		return SUPPORTED_CLASSES.contains(clazz);
	}

	/**
	 * Only checks that the class is supported; no store is created here, since all stores exist
	 * from construction.
	 */
	@Override
	public <T> void registerClass(Class<T> clazz) {
		if (!SUPPORTED_CLASSES.contains(clazz)) {
			throw new IllegalArgumentException("Unsupported class for mailbox cache " + clazz);
		}
	}

	private void initCaches() {
		// The same folder cache instance is given to the message cache, so both work on one folder
		// store.
		MailBoxFolderCache folderCache = new MailBoxFolderCache(logic, notifier);
		caches.put(MailBoxFolder.class, folderCache);
		caches.put(MailMessage.class, new MailMessageCacheMap(logic, notifier, folderCache));
		caches.put(MailboxProfile.class, new MailboxProfileCache(notifier));
		caches.put(Filter.class, new FilterCache(logic, notifier));
		caches.put(MailThreadRepresentation.class, new MailThreadRepresentationCache(logic, notifier));
		caches.put(MailThread.class, new MailThreadIndexCache(logic, notifier));
		caches.put(MetaThread.class, new MetaThreadCache(logic, notifier));
	}

	@Override
	public <T, ID> T get(Class<T> clazz, ID id) {
		return (T) ((CacheStore) caches.get(clazz)).get(id);
	}

	@Override
	public void beginBatch() {
        // The notifier's queue is opened before the stores' and closed after them, so it brackets
        // every store's batch.
        notifier.pendingChanges.beginBatch();
        for (Class clazz : SUPPORTED_CLASSES) {
            caches.get(clazz).beginBatch();
        }
	}

	@Override
	public void endBatch() {
        for (Class clazz : SUPPORTED_CLASSES) {
            caches.get(clazz).endBatch();
        }
        notifier.pendingChanges.endBatch();
    }

	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T item) {
		((CacheStore) caches.get(clazz)).put(id, item);
	}

	@Override
	public <T, ID> void remove(Class<T> clazz, ID id) {
		((CacheStore) caches.get(clazz)).remove(id);
	}

	@Override
	public <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId) {
		// Moves an item to a new id: with an item at oldId it is removed and put under newId and
		// returned; with nothing at oldId nothing changes and null is returned.
		final CacheStore cache = caches.get(clazz);
		//noinspection unchecked
		final T cachedItem = (T) cache.get(oldId);
		if (cachedItem != null) {
			//noinspection unchecked
			cache.remove(oldId);
			//noinspection unchecked
			cache.put(newId, cachedItem);
		}
		return cachedItem;
	}

	@Override
	public <T> void clear(Class<T> clazz) {
		caches.get(clazz).clear();
	}

	@Override
    public void clearAll() {
        for (Class clazz : SUPPORTED_CLASSES) {
            caches.get(clazz).clear();
        }
	}

	@Override
	public <T> int size(Class<T> clazz) {
		return caches.get(clazz).size();
	}

	@Override
	public int sizeAll() {
        int total = 0;
        for (Class clazz : SUPPORTED_CLASSES) {
            total += caches.get(clazz).size();
        }
        return total;
    }

	public MailMessageCacheMap getMessageCache() {
		return getCache(MailMessage.class);
	}

	public MailBoxFolderCache getFolderCache() {
		return getCache(MailBoxFolder.class);
	}

	public MailboxProfileCache getProfileCache() {
		return getCache(MailboxProfile.class);
	}

	public FilterCache getFilterCache() {
		return getCache(Filter.class);
	}

	public MailThreadRepresentationCache getThreadRepresentationCache() {
		return getCache(MailThreadRepresentation.class);
	}

	public MailThreadIndexCache getThreadCache() {
		return getCache(MailThread.class);
	}

	public MetaThreadCache getMetaThreadCache() {
		return getCache(MetaThread.class);
	}

	private <D extends CacheStore<T, ?>, T> D getCache(Class<T> clazz) {
		//noinspection unchecked
		return (D) caches.get(clazz);
	}

	@Override
	public <ID, T> void registerCache(Class<T> clazz, @Nullable IndexedCache<ID, T> cache) {
		// A null source is ignored, and only stores that are CollectionCache receive it; any other
		// store silently keeps no source.
		if (cache == null) {
			return;
		}
		//noinspection unchecked
		final CacheStore<T, ?> cacheStore = getCache(clazz);
		if (cacheStore instanceof CollectionCache) {
			//noinspection unchecked
			((CollectionCache) cacheStore).setSource(cache);
		}
	}

	@Override
	public <ID, T> void putEntry(Class<T> clazz, CacheEntry<ID, T> valueFromDb) {
		//noinspection unchecked
		((CacheStore<T, ID>) caches.get(clazz)).update(valueFromDb.getValue());
	}

	@Override
	public <ID, T> void putAll(Class<T> clazz, Collection<CacheEntry<ID, T>> values) {
		//noinspection unchecked
		final CacheStore<T, ID> cacheStore = (CacheStore<T, ID>) caches.get(clazz);
		// Each entry is applied separately through update; an empty collection changes nothing.
		for (CacheEntry<ID, T> valueFromDb : values) {
			cacheStore.update(valueFromDb.getValue());
		}
	}

	/**
	 * Replaces immediate notifications with deferred ones: each notify call only enqueues a
	 * callback, and when the queue dispatches, the callbacks fill three URI sets that are then
	 * sent to the real observable. Cleanup outranks invalidation, which outranks change: a URI
	 * both changed and cleaned up in one dispatch is sent only to notifyCleanedUp, and one both
	 * invalidated and changed only to notifyResourceInvalidated.
	 */
	private static class ChangeNotifier extends ResourceObservable {
		private final ResourceObservable observable;
		/**
		 * Guards the three URI sets and the enqueue calls, so dispatch and notify calls from
		 * different threads do not interleave.
		 */
		private final Object lock = new Object();

		private final Set<Uri> changedUris;
		private final Set<Uri> invalidatedUris;
		private final Set<Uri> cleanedUpUris;
		private final DeferredCallbackQueue<ChangeNotifier> pendingChanges = new DeferredCallbackQueue<ChangeNotifier>() {
			@Override
			protected void dispatch(List<Callback<ChangeNotifier>> callbacks) {
				synchronized (lock) {
					// Iterating a copy keeps the loop unaffected if the passed list changes while
					// callbacks run.
					final List<DeferredCallbackQueue.Callback<ChangeNotifier>> iteratableCallbacks = new ArrayList<>(callbacks);
					for (DeferredCallbackQueue.Callback<ChangeNotifier> callback : iteratableCallbacks) {
						callback.onResult(ChangeNotifier.this);
					}

					if (!cleanedUpUris.isEmpty()) {
						observable.notifyCleanedUp(cleanedUpUris.toArray(new Uri[cleanedUpUris.size()]));
						// Removing the cleaned-up URIs from the other sets keeps the later notices
						// from repeating them.
						changedUris.removeAll(cleanedUpUris);
						invalidatedUris.removeAll(cleanedUpUris);
						cleanedUpUris.clear();
					}

					if (!invalidatedUris.isEmpty()) {
						observable.notifyResourceInvalidated(invalidatedUris.toArray(new Uri[invalidatedUris.size()]));
						changedUris.removeAll(invalidatedUris);
						invalidatedUris.clear();
					}

					if (!changedUris.isEmpty()) {
						observable.notifyResourceChanged(changedUris.toArray(new Uri[changedUris.size()]));
						changedUris.clear();
					}
				}
			}
		};

		private ChangeNotifier(ResourceObservable observable) {
			this.observable = observable;
			this.changedUris = new HashSet<Uri>();
			this.invalidatedUris = new HashSet<Uri>();
			this.cleanedUpUris = new HashSet<Uri>();
		}

		@Override
		public void notifyResourceChanged(final Uri... uris) {
			synchronized (lock) {
				pendingChanges.enqueue(new DeferredCallbackQueue.Callback<ChangeNotifier>() {
					@Override
					public void onResult(ChangeNotifier result) {
						// The URIs are recorded only when dispatch runs this callback, not when
						// notifyResourceChanged is called.
						Collections.addAll(changedUris, uris);
					}
				});
			}
		}

		@Override
		public void notifyResourceInvalidated(final Uri... uris) {
			synchronized (lock) {
				pendingChanges.enqueue(new DeferredCallbackQueue.Callback<ChangeNotifier>() {
					@Override
					public void onResult(ChangeNotifier result) {
						Collections.addAll(invalidatedUris, uris);
					}
				});
			}
		}

		@Override
		public void notifyCleanedUp(final Uri... uris) {
			synchronized (lock) {
				pendingChanges.enqueue(new DeferredCallbackQueue.Callback<ChangeNotifier>() {
					@Override
					public void onResult(ChangeNotifier result) {
						Collections.addAll(cleanedUpUris, uris);
					}
				});
			}
		}
	}
}
