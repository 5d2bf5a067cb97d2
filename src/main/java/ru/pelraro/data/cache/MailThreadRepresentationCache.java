/*
 * Holds MailThreadRepresentation values in its own concurrent map keyed by integer id, while a
 * nested index files them by account name and folder id for CollectionCache queries. The item,
 * put, remove, clear and size calls are overridden to go to that map. The nested index keeps one
 * SortedMultiMapCache per column, filled from each representation's thread and folder id, and can
 * be bulk-loaded or snapshotted. A change notice carries the content URI for the account's login
 * and is sent only while a profile exists.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

public class MailThreadRepresentationCache extends CollectionCache<MailThreadRepresentation, Integer> {

    /**
     * A ConcurrentHashMap, so a null key or representation passed to putById throws
     * NullPointerException.
     */
    private Map<Integer, MailThreadRepresentation> representations = new ConcurrentHashMap<>();

    @Override
    public void addItem(MailThreadRepresentation representation) {
        replaceRepresentation(representation);
    }

    @Override
    public void putNow(Integer generatedId, MailThreadRepresentation representation) {
        putById(generatedId, representation);
    }

    @Override
    public void removeIdNow(Integer id) {
        removeById(id);
    }

    @Override
    public MailThreadRepresentation getItem(Integer id) {
        return getById(id);
    }

    public MailThreadRepresentationCache(MailboxContext account, ResourceObservable resourceObservable) {
        super(account, resourceObservable, new MailThreadRepresentationIndex());
    }

    public void putById(Integer generatedId, MailThreadRepresentation representation) {
        representations.put(generatedId, representation);
    }

    public MailThreadRepresentation getById(Integer id) {
        return representations.get(id);
    }

    public void removeById(Integer id) {
        representations.remove(id);
    }

    @Override
    public void clear() {
        representations.clear();
    }

    @Override
    public int size() {
        return representations.size();
    }

    /**
     * Keys by getId(), while putNow uses whatever id its caller passes, so the two paths address
     * the same entry only when callers pass that same id.
     */
    public void replaceRepresentation(MailThreadRepresentation representation) {
        removeById(representation.getId());
        putById(representation.getId(), representation);
    }

    @LogConfig(logLevel = Level.D, logTag = "MailThreadRepresentationIndexHolder")
    public static class MailThreadRepresentationIndex extends IndexedCacheBase<Integer, MailThreadRepresentation> {
        static final Log LOG = Log.getLog(MailThreadRepresentationIndex.class);

        public MailThreadRepresentationIndex() {
            initIndexes();
        }

        private void initIndexes() {
            getIndexes().put(MailColumn.FOLDER, new SortedMultiMapCache<>());
            getIndexes().put(MailColumn.ACCOUNT, new SortedMultiMapCache<>());
        }

        public void indexRepresentation(MailThreadRepresentation representation) {
            LOG.d("put");
            addToIndexes(representation);
        }

        @Override
        public void insert(MailThreadRepresentation representation) {
            indexRepresentation(representation);
        }

        /**
         * Expects CacheEntry elements in the raw collection. Index entries for every given key are
         * purged first, then each value is re-added, so reloading a key drops its earlier version
         * from both indexes.
         */
        @Override
        public void insertAll(Collection representations) {
            List<Integer> ids = new ArrayList<>();
            List<MailThreadRepresentation> items = new ArrayList<>();
            for (CacheEntry<Integer, MailThreadRepresentation> item : ((Collection<CacheEntry<Integer, MailThreadRepresentation>>) representations)) {
                ids.add(item.getKey());
                items.add(item.getValue());
            }
            removeByIds(ids);
            for (MailThreadRepresentation item : items) {
                addToIndexes(item);
            }
        }

        @Override
        public void remove2(MailThreadRepresentation representation) {
            removeFromIndexes(representation);
        }

        @Override
        public Integer extractKey(MailThreadRepresentation representation) {
            return representation.getGeneratedId();
        }

        /**
         * Purges by generated id, as extractKey returns it, from both registered indexes.
         */
        public void removeByIds(Collection<Integer> ids) {
            removeByIds(MailColumn.ACCOUNT, ids);
            removeByIds(MailColumn.FOLDER, ids);
        }

        /**
         * The finally block logs the end marker even if copying throws.
         */
        @Override
        public IndexedCache<Integer, MailThreadRepresentation> snapshot() {
            try {
                LOG.d("copy start");

                return new MailThreadRepresentationIndex(this);
            } finally {
                LOG.d("copy end");
            }

        }

        /**
         * Skips initIndexes and registers copies of the other instance's two indexes instead.
         */
        private MailThreadRepresentationIndex(MailThreadRepresentationIndex other) {

            this.getIndexes().put(MailColumn.FOLDER, other.createIndex(MailColumn.FOLDER).copy());
            this.getIndexes().put(MailColumn.ACCOUNT, other.createIndex(MailColumn.ACCOUNT).copy());

        }


        /**
         * A representation missing its thread or last message id is left out of both indexes, so
         * queries never return it.
         */
        private void addToIndexes(MailThreadRepresentation rr) {
            if (rr.getMailThread() != null && rr.getLastMessageId() != null) {
                addToIndex(MailColumn.ACCOUNT, rr.getMailThread().getAccountName(), rr);
                addToIndex(MailColumn.FOLDER, rr.getFolderId(), rr);
            }
        }

        /**
         * Like adding, this skips a representation lacking a thread, since it was never indexed.
         */
        private void removeFromIndexes(MailThreadRepresentation rr) {
            if (rr.getMailThread() != null) {
                removeFromIndex(MailColumn.ACCOUNT, rr.getMailThread().getAccountName(), rr);
                removeFromIndex(MailColumn.FOLDER, rr.getFolderId(), rr);
            }
        }
    }

    @Override
    protected void onChanged() {
        // The URI is built lazily inside getUri, which notifyAdded calls only after checking the
        // profile, so getProfile().getLogin() is never reached with a null profile.
        notifyAdded(new UriSource() {
            @Override
            public Uri getUri() {
                return MailThreadRepresentation.getContentUri(getAccount().getProfile().getLogin());
            }
        });

    }


}
