/*
 * Caches mail messages keyed by their generated id and keeps two extra views of them in step with
 * the base cache. The first is, per account and folder, a sorted list used to page folder
 * contents. The second is a lookup from account plus server id to the stored message and the
 * folder it was filed under. putNow and removeIdNow update both views around the base calls, and
 * addItem moves a message whose folder changed before re-filing it. getMessages reads the current
 * account's list and cuts it at the folder's last known message id, while MessageIndexer keeps the
 * per-column search indexes.
 */
package ru.pelraro.data.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.OutboxMessageComparator;
import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.datastructures.NaturalOrderComparator;
import ru.pelraro.utils.datastructures.SortedList;

@LogConfig(logLevel = Level.V, logTag = "MailMessageCacheMap")
public class MailMessageCacheMap extends CollectionCache<MailMessage, Integer> {

    private final static Log log = Log.getLog(MailMessageCacheMap.class);

    private final MailBoxFolderCache folderResolver;
    /**
     * Account name, then folder id, then that folder's messages in the order set by
     * getOrCreateFolderList; each level is created on first put.
     */
    private final Map<String, Map<Long, SortedList<MailMessage>>> messagesByAccount =
            new HashMap<>();

    /**
     * Keyed by account plus server id; each entry remembers the folder a message was filed under,
     * which may differ from the message's current folder until moveToFolder runs.
     */
    private final Map<CacheKey, IndexEntry> entriesByKey =
            new HashMap<>();

    public MailMessageCacheMap(MailboxContext mailboxContext, ResourceObservable observable,
            MailBoxFolderCache folderResolver) {
        super(mailboxContext, observable, new MessageIndexer());
        this.folderResolver = folderResolver;
    }

    /**
     * Identifies a message by account name plus server id. The account name must be non-null,
     * because equals and hashCode dereference it; a message without a server id yet has a null id.
     */
    private static class CacheKey {

        private final String accountName;
        private final String messageId;

        private CacheKey(String accountName, String id) {
            this.accountName = accountName;
            messageId = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (!accountName.equals(cacheKey.accountName)) return false;
            if (messageId != null ? !messageId.equals(cacheKey.messageId) : cacheKey.messageId != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = messageId != null ? messageId.hashCode() : 0;
            result = 31 * result + accountName.hashCode();
            return result;
        }
    }

    /**
     * Pairs a stored message with the folder and thread it was filed under, so a later folder
     * change can be detected and the old list found.
     */
    private static class IndexEntry {
        private final FolderKey key;
        private final MailMessage message;

        private IndexEntry(FolderKey key, MailMessage message) {
            this.key = key;
            this.message = message;
        }

        /**
         * True once the stored message reports a folder other than the one it was filed in, e.g.
         * filed in 5 and now reporting 7.
         */
        public boolean isFolderChanged() {
            return key.getFolderId() != message.getFolderId();
        }

        public MailMessage getMessage() {
            return message;
        }

        public FolderKey getKey() {
            return key;
        }

        /**
         * Must run after the message has been moved to its new list, so the key names the list
         * that now holds it.
         */
        public void syncFolder() {
            key.setFolderId(message.getFolderId());
            key.setThreadId(message.getMailThreadId());
        }
    }

    /**
     * Mutable on purpose: syncFolder rewrites folderId and threadId in place when a message moves.
     */
    private static class FolderKey {

        long folderId;
        final String accountName;
        String threadId;

        private FolderKey(String accountName, long folderId, String threadId) {
            this.folderId = folderId;
            this.accountName = accountName;
            this.threadId = threadId;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setFolderId(long folderId) {
            this.folderId = folderId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }
    }

    /**
     * Outbox folders sort with OutboxMessageComparator and all others with natural order;
     * findLastIdIndex must search each list with the same comparator it was built with.
     */
    private SortedList<MailMessage> getOrCreateFolderList(Map<Long, SortedList<MailMessage>> map, long folderId) {
        SortedList<MailMessage> messages = map.get(folderId);
        if (messages == null) {
            if (MailBoxFolder.isOutbox(folderId)) {
                messages = new SortedList<>(new OutboxMessageComparator());
            } else {
                messages = new SortedList<>();
            }
            map.put(folderId, messages);
        }
        return messages;
    }

    /**
     * Files the message in its folder list and the server-id lookup before the base cache stores
     * it; messages without a server id all map to the key (account, null), so each such put
     * replaces the previous entry.
     */
    @Override
    protected void putNow(Integer key, MailMessage value) {
        Map<Long, SortedList<MailMessage>> messagesPerAccount = messagesByAccount.get(value.getAccountName());
        if (messagesPerAccount == null) {
            messagesPerAccount = new HashMap<>();
            messagesByAccount.put(value.getAccountName(), messagesPerAccount);
        }
        getOrCreateFolderList(messagesPerAccount, value.getFolderId())
                .add(value);

        entriesByKey.put(new CacheKey(value.getAccountName(), value.getId()), new IndexEntry(
                new FolderKey(value.getAccountName(), value.getFolderId(), value.getMailThreadId()),
                value));
        super.putNow(key, value);
    }

    @Override
    public MailMessage getItem(Integer key) {
        return super.getItem(key);
    }

    /**
     * Looks up by account and server id through the side index, not through the base cache, so it
     * answers without knowing the generated id.
     */
    public MailMessage getMessageById(String accountName, String id) {
        IndexEntry entry = entriesByKey.get(new CacheKey(accountName, id));
        return entry != null ? entry.getMessage() : null;
    }

    /**
     * Reads the message before the base removal, because the account and server id needed to find
     * the side entries come from it.
     */
    @Override
    protected void removeIdNow(Integer key) {
        MailMessage message = super.getItem(key);
        if (message != null) {
            IndexEntry entry = entriesByKey.remove(new CacheKey(message.getAccountName(), message.getId()));
            Map<Long, SortedList<MailMessage>> messagesPerAccount = messagesByAccount.get(message.getAccountName());
            if (messagesPerAccount != null) {
                // Uses the folder id of the list that holds the message, or its current one if unknown.
                SortedList<MailMessage> messagesPerFolder = messagesPerAccount.get(
                        entry != null ? entry.getKey().getFolderId() : message.getFolderId());
                if (messagesPerFolder != null) {
                    messagesPerFolder.remove(message);
                }
            }
        }
        super.removeIdNow(key);
    }

    /**
     * The URI is built lazily from the current account's login, so listeners get the URI for
     * whichever account is active when notified.
     */
    @Override
    protected void onChanged() {
        notifyAdded(new UriSource() {
            @Override
            public Uri getUri() {
                return MailMessage.getContentUri(getAccount().getProfile().getLogin());
            }
        });
    }

    /**
     * Side maps are emptied before the base cache, then a removal for the current account's
     * content URI is sent.
     */
    @Override
    public void clear() {
        messagesByAccount.clear();
        entriesByKey.clear();
        super.clear();
        notifyRemoved(new UriSource() {
            @Override
            public Uri getUri() {
                return MailMessage.getContentUri(getAccount().getProfile().getLogin());
            }
        });
    }

    /**
     * Returns the current account's messages in folderId, cut to the folder's last known message
     * and then to limit; a missing profile, account map or folder list gives an empty list.
     */
    public List<MailMessage> getMessages(long folderId, int limit) {
        if (getAccount().getProfile() == null) {
            return new ArrayList<>();
        }
        Map<Long, SortedList<MailMessage>> map = messagesByAccount.get(getAccount()
                .getProfile().getLogin());
        if (map == null) {
            return new ArrayList<>();
        }
        SortedList<MailMessage> messagesPerFolder = map.get(folderId);
        if (messagesPerFolder == null) {
            return new ArrayList<>();
        }
        // The folder object comes from folderResolver; without one, or without a last message id,
        // the index is -1 and no cut is made.
        int lastIndex = findLastIdIndex(messagesPerFolder, folderResolver.findOwn(folderId));
        log.v("getAll() lastIndex=" + lastIndex);
        // No cut is needed when the last known message is already the final element; e.g. with 50
        // messages, lastIndex 49 leaves limit unchanged.
        if (lastIndex != -1 && lastIndex != messagesPerFolder.size() - 1) {
            log.v("getAll() return subList, lastIndex=" + lastIndex + "count= " + messagesPerFolder.size());
            // With 50 messages and lastIndex 19, a limit of 30 becomes 20 and a limit of 0 also
            // becomes 20, so items after the last known one are never returned.
            limit = limit > 0 ? Math.min(limit, lastIndex + 1) : lastIndex + 1;
        }
        log.v("getAll() return all limit=" + limit);
        // A positive limit below the size copies that prefix; otherwise the whole live list is
        // wrapped, so the caller sees later cache changes through a read-only view.
        if (limit > 0 && limit < messagesPerFolder.size()) {
            return Collections.unmodifiableList(new ArrayList<>(messagesPerFolder.subList(0, limit)));
        }
        return Collections.unmodifiableList(messagesPerFolder);
    }

    /**
     * Finds the position of the folder's last message id in the sorted list, or where it would be
     * inserted; -1 means unknown or past the end.
     */
    private int findLastIdIndex(SortedList<MailMessage> messages, MailBoxFolder folder) {
        if (folder == null) {
            log.v("findLastIdIndex() folder == null");
            return -1;
        }
        String lastMailMessageId = folder.getLastMessageId();
        if (lastMailMessageId == null) {
            log.v("findLastIdIndex() lastMailMessageId == null");
            return -1;
        }
        // A bare message carrying only the server id serves as the search probe, so the
        // comparators must order on fields the probe has.
        MailMessage keyMessage = new MailMessage();
        keyMessage.setMetaData("{from FINDLASTIDINDEX}," + "server_id = " + keyMessage.getId() + "; db_id = " + keyMessage.getGeneratedId() + ";");
        log.v("findLastIdIndex() lastMessageId = " + lastMailMessageId);
        keyMessage.setId(lastMailMessageId);
        // Picked from the folder object, matching the choice getOrCreateFolderList made from the
        // folder id when it built the list.
        Comparator<MailMessage> comparator = MailBoxFolder.isOutbox(folder) ? new OutboxMessageComparator() : new NaturalOrderComparator();
        int index = Collections.binarySearch(messages, keyMessage, (Comparator) comparator);
        // binarySearch returns -(insertion point) - 1 when the id is absent, so ~index gives the
        // insertion point, e.g. -6 becomes 5.
        if (index < 0) {
            index = ~index;
        }
        // An insertion point at the end means every stored message sorts before the last id, so no
        // cut is made.
        if (index >= messages.size()) {
            return -1;
        }
        return index;
    }

    /**
     * Adds the message to the cache, moves it to the list of its current folder
     * and re-indexes it by its generated ID.
     */
    @Override
    protected void addItem(MailMessage message) {
        super.addItem(message);
        // moveToFolder runs first so the entry's folder id is updated; removeIdNow then uses that
        // id to pick the list to remove from before putNow files the message again.
        moveToFolder(message.getAccountName(), message.getId());
        removeIdNow(message.getGeneratedId());
        putNow(message.getGeneratedId(), message);
    }

    @Override
    public String toString() {
        return "MailMessageCacheMap{" +
                "mTree=" + Arrays.toString(messagesByAccount.entrySet().toArray()) +
                '}';
    }

    /**
     * Moves a message whose folder changed from the list it was filed in to the list of its
     * current folder, then updates the entry's key.
     */
    private void moveToFolder(String accountName, String id) {
        IndexEntry entry = entriesByKey.get(new CacheKey(accountName, id));
        if (entry != null && entry.isFolderChanged()) {
            Map<Long, SortedList<MailMessage>> messagePerAccount = messagesByAccount.get(entry.getKey().getAccountName());
            // Without the account map nothing is moved and the entry keeps its old folder id.
            if (messagePerAccount == null) {
                return;
            }
            SortedList<MailMessage> list = messagePerAccount.get(entry.getKey().getFolderId());
            if (list != null) {
                list.remove(entry.getMessage());
            }
            // The target list is created if the folder has none yet, with the comparator that
            // folder needs.
            SortedList<MailMessage> newList = getOrCreateFolderList(messagePerAccount, entry.getMessage().getFolderId());
            newList.add(entry.getMessage());
            entry.syncFolder();
        }
    }

    /**
     * Keeps per-column indexes over messages keyed by generated id; text columns use prefix
     * search, the date column a sorted multi-index, and the rest sorted multi-maps.
     */
    public static class MessageIndexer extends IndexedCacheBase<Integer, MailMessage> {

        public MessageIndexer() {
            // Each index is created empty here; the private constructor instead copies them from
            // another indexer for snapshot.
            getIndexes().put(MailColumn.ACCOUNT, new SortedMultiMapCache<String, MailMessage>());
            getIndexes().put(MailColumn.SUBJECT, new PrefixSearchIndex<MailMessage>());
            getIndexes().put(MailColumn.SNIPPET, new PrefixSearchIndex<MailMessage>());
            getIndexes().put(MailColumn.FROM, new PrefixSearchIndex<MailMessage>());
            getIndexes().put(MailColumn.TO, new PrefixSearchIndex<MailMessage>());
            getIndexes().put(MailColumn.FOLDER, new SortedMultiMapCache<Long, MailMessage>());
            getIndexes().put(MailColumn.THREAD, new SortedMultiMapCache<String, MailMessage>());
            getIndexes().put(MailColumn.IS_NEW, new SortedMultiMapCache<Boolean, MailMessage>());
            getIndexes().put(MailColumn.IS_MARKED, new SortedMultiMapCache<Boolean, MailMessage>());
            getIndexes().put(MailColumn.HAS_ATTACH, new SortedMultiMapCache<Boolean, MailMessage>());
            getIndexes().put(MailColumn.BODY, new SortedMultiMapCache<String, MailMessage>());
            getIndexes().put(MailColumn.DATE, new SortedMultiIndex<Date, MailMessage>());
            getIndexes().put(MailColumn.TRANSACTION_CATEGORY, new SortedMultiMapCache<MailItemTransactionCategory, MailMessage>());
        }

        /**
         * Builds a snapshot by copying every index of the source; it must name the same columns as
         * the public constructor.
         */
        private MessageIndexer(MessageIndexer item) {
            getIndexes().put(MailColumn.ACCOUNT, item.createIndex(MailColumn.ACCOUNT).copy());
            getIndexes().put(MailColumn.SUBJECT, item.createIndex(MailColumn.SUBJECT).copy());
            getIndexes().put(MailColumn.SNIPPET, item.createIndex(MailColumn.SNIPPET).copy());
            getIndexes().put(MailColumn.FROM, item.createIndex(MailColumn.FROM).copy());
            getIndexes().put(MailColumn.TO, item.createIndex(MailColumn.TO).copy());
            getIndexes().put(MailColumn.FOLDER, item.createIndex(MailColumn.FOLDER).copy());
            getIndexes().put(MailColumn.THREAD, item.createIndex(MailColumn.THREAD).copy());
            getIndexes().put(MailColumn.IS_NEW, item.createIndex(MailColumn.IS_NEW).copy());
            getIndexes().put(MailColumn.IS_MARKED, item.createIndex(MailColumn.IS_MARKED).copy());
            getIndexes().put(MailColumn.HAS_ATTACH, item.createIndex(MailColumn.HAS_ATTACH).copy());
            getIndexes().put(MailColumn.BODY, item.createIndex(MailColumn.BODY).copy());
            getIndexes().put(MailColumn.DATE, item.createIndex(MailColumn.DATE).copy());
            getIndexes().put(MailColumn.TRANSACTION_CATEGORY, item.createIndex(MailColumn.TRANSACTION_CATEGORY).copy());
        }

        @Override
        public void insert(MailMessage mailEvent) {
            indexMessage(mailEvent);
        }

        /**
         * Both removal callbacks unindex by the message's current field values.
         */
        @Override
        public void remove(MailMessage key) {
            unindexMessage(key);
        }

        @Override
        public void remove2(MailMessage key) {
            unindexMessage(key);
        }

        @Override
        public void addItem(MailMessage item) {
            indexMessage(item);
        }

        @Override
        public Integer extractKey(MailMessage item) {
            return getIndexKey(item);
        }

        @Override
        public IndexedCache<Integer, MailMessage> copy() {
            return snapshot();
        }

        public void indexMessage(MailMessage message) {
            indexAttributes(message);
            indexTextFields(message);
        }

        /**
         * Clears every column for all incoming ids first, then indexes each message, so stale
         * values left under those ids are dropped before new ones are added.
         */
        @Override
        public void insertAll(Collection<CacheEntry<Integer, MailMessage>> values) {
            List<Integer> ids = new ArrayList<>();
            List<MailMessage> messages = new ArrayList<>();
            for (CacheEntry<Integer, MailMessage> entry : values) {
                ids.add(entry.getKey());
                messages.add(entry.getValue());
            }
            unindexIds(ids);
            for (MailMessage msg : messages) {
                indexMessage(msg);
            }
        }

        /**
         * Messages without a server id are not added to the text indexes.
         */
        private void indexTextFields(MailMessage message) {
            if (message.getId() != null) {
                addToIndex(MailColumn.SUBJECT, message.getSubject(), message);
                addToIndex(MailColumn.SNIPPET, message.getSnippet(), message);
                addToIndex(MailColumn.FROM, message.getFrom(), message);
                addToIndex(MailColumn.TO, message.getTo(), message);
            }
        }

        /**
         * Only messages with a server id are indexed; body, thread, date and category are added
         * only when present, so a message may appear in fewer columns than others.
         */
        private void indexAttributes(MailMessage message) {
            if (message.getId() != null) {
                addToIndex(MailColumn.ACCOUNT, message.getAccountName(), message);
                addToIndex(MailColumn.FOLDER, message.getFolderId(), message);
                addToIndex(MailColumn.IS_NEW, message.isUnread(), message);
                addToIndex(MailColumn.IS_MARKED, message.isFlagged(), message);
                addToIndex(MailColumn.HAS_ATTACH, message.hasAttach(), message);
                if (message.getMailboxSearch() != null &&
                        !TextUtils.isEmpty(message.getMailboxSearch().getSearchText())) {
                    addToIndex(MailColumn.BODY, message.getMailboxSearch().getSearchText(), message);
                }
                if (!TextUtils.isEmpty(message.getMailThreadId())) {
                    addToIndex(MailColumn.THREAD, message.getMailThreadId(), message);
                }
                Date date = message.getDate();
                if (date != null) {
                    // Truncates to local midnight through the year, month and day fields, so a
                    // message at 14:35 is indexed under 00:00 of its day and day lookups match.
                    date = new Date(date.getYear(), date.getMonth(), date.getDate());
                    addToIndex(MailColumn.DATE, date, message);
                }
                MailItemTransactionCategory category = message.getTransactionCategory();
                if (category != null) {
                    addToIndex(MailColumn.TRANSACTION_CATEGORY, category, message);
                }
            }
        }

        public void unindexMessage(MailMessage message) {
            unindexFields(message);
        }

        /**
         * Mirrors the guards of indexing so only columns that could hold the message are touched.
         */
        private void unindexFields(MailMessage message) {
            if (message.getId() != null) {
                removeFromIndex(MailColumn.ACCOUNT, message.getAccountName(), message);
                removeFromIndex(MailColumn.SUBJECT, message.getSubject(), message);
                removeFromIndex(MailColumn.SNIPPET, message.getSnippet(), message);
                removeFromIndex(MailColumn.FROM, message.getFrom(), message);
                removeFromIndex(MailColumn.TO, message.getTo(), message);
                removeFromIndex(MailColumn.FOLDER, message.getFolderId(), message);
                removeFromIndex(MailColumn.IS_NEW, message.isUnread(), message);
                removeFromIndex(MailColumn.IS_MARKED, message.isFlagged(), message);
                removeFromIndex(MailColumn.HAS_ATTACH, message.hasAttach(), message);
                if (message.getMailboxSearch() != null &&
                        !TextUtils.isEmpty(message.getMailboxSearch().getSearchText())) {
                    removeFromIndex(MailColumn.BODY, message.getMailboxSearch().getSearchText(), message);
                }
                if (!TextUtils.isEmpty(message.getMailThreadId())) {
                    removeFromIndex(MailColumn.THREAD, message.getMailThreadId(), message);
                }
                if (message.getDate() != null) {
                    removeFromIndex(MailColumn.DATE, message.getDate(), message);
                }
                if (message.getTransactionCategory() != null) {
                    removeFromIndex(MailColumn.TRANSACTION_CATEGORY, message.getTransactionCategory(), message);
                }
            }
        }

        /**
         * Attribute and text columns alike are cleared by id, so re-indexing leaves no old values.
         */
        private void unindexIds(Collection<Integer> ids) {
            removeByIds(MailColumn.SUBJECT, ids);
            removeByIds(MailColumn.SNIPPET, ids);
            removeByIds(MailColumn.FROM, ids);
            removeByIds(MailColumn.TO, ids);
            removeByIds(MailColumn.THREAD, ids);
            removeByIds(MailColumn.ACCOUNT, ids);
            removeByIds(MailColumn.IS_MARKED, ids);
            removeByIds(MailColumn.IS_NEW, ids);
            removeByIds(MailColumn.HAS_ATTACH, ids);
            removeByIds(MailColumn.BODY, ids);
            removeByIds(MailColumn.FOLDER, ids);
            removeByIds(MailColumn.DATE, ids);
            removeByIds(MailColumn.TRANSACTION_CATEGORY, ids);
        }

        @Override
        public IndexedCache<Integer, MailMessage> snapshot() {
            return new MessageIndexer(this);
        }

        /**
         * The generated id, the same key addItem uses with removeIdNow and putNow.
         */
        public Integer getIndexKey(MailMessage item) {
            return item.getGeneratedId();
        }
    }
}
