/*
 * Keeps message counts for inbox, outbox and drafts, each in its own CounterMap. Every CounterMap
 * tracks counts per sender and folder pair and also per folder. The outer class merges folder ids,
 * presence checks and keys across the three maps.
 */
package ru.pelraro.logic.cmd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageCounters {

    private final CounterMap inboxCounter = new CounterMap();
    private final CounterMap outboxCounter = new CounterMap();
    private final CounterMap draftCounter = new CounterMap();

    public CounterMap getInboxCounter() {
        return inboxCounter;
    }

    public CounterMap getOutboxCounter() {
        return outboxCounter;
    }

    public CounterMap getDraftCounter() {
        return draftCounter;
    }

    /**
     * Union across the three maps, so a folder present in several of them appears once.
     */
    public Set<Long> getAllFolderIds() {
        Set<Long> result = new HashSet<>();
        for (CounterMap map : getCounters()) {
            result.addAll(map.getFolderIds());
        }
        return result;
    }

    public boolean hasAnyFolder() {
        for (CounterMap map : getCounters()) {
            if (map.hasFolders()) {
                return true;
            }
        }
        return false;
    }

    public Set<CounterKey> getAllKeys() {
        Set<CounterKey> keys = new HashSet<>();
        for (CounterMap map : getCounters()) {
            keys.addAll(map.getKeys());
        }
        return keys;
    }

    private CounterMap[] getCounters() {
        return new CounterMap[] { inboxCounter, outboxCounter, draftCounter };
    }

    /**
     * Map key pairing an email with a folder id; the email must be non-null because equals and
     * hashCode dereference it, and adjust guarantees this by skipping null emails.
     */
    public static class CounterKey {
        private final String email;
        private final long folderId;

        public CounterKey(String email, long folderId) {
            this.email = email;
            this.folderId = folderId;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CounterKey that = (CounterKey) o;

            return folderId == that.folderId && email.equals(that.email);
        }

        @Override
        public int hashCode() {
            int result = email.hashCode();
            // Folds the 64-bit id into an int by XORing its high and low halves, the same rule as
            // Long.hashCode; id 5 contributes 5.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }

    }

    public static class CounterMap {
        private final Map<CounterKey, Integer> countByKey;
        private final Map<Long, Integer> countByFolder;

        public CounterMap() {
            countByKey = new HashMap<>();
            countByFolder = new HashMap<>();
        }

        /**
         * Shifts a count from source to destination for both the sender key and the folder totals;
         * for example, move("a", 1, 2, 3) lowers key (a,1) and folder 1 by 3 and raises key (a,2)
         * and folder 2 by 3.
         */
        public void move(String email, long sourceFolderId, long destFolderId, int unreadCount) {
            adjust(email, sourceFolderId, -unreadCount);
            adjust(email, destFolderId, unreadCount);
        }

        public void adjust(String email, long folderId, int delta) {
            // A null email still updates the folder total but creates no per-sender entry, so
            // folder totals can exceed the sum of sender counts.
            if (email != null) {
                addToKey(email, folderId, delta);
            }
            addToFolder(folderId, delta);
        }

        public void increment(String email, long folderId) {
            adjust(email, folderId, 1);
        }

        public void decrement(String email, long folderId) {
            adjust(email, folderId, -1);
        }

        private void addToKey(String email, long folderId, int delta) {
            CounterKey key = new CounterKey(email, folderId);
            // Missing entries start from zero and there is no lower bound, so decrementing an
            // untouched key stores -1; entries that reach zero stay in the map.
            countByKey.put(key, getCount(email, folderId) + delta);
        }

        private void addToFolder(long folderId, int delta) {
            countByFolder.put(folderId, getFolderCount(folderId) + delta);
        }

        public int getFolderCount(long folderId) {
            return valueOrZero(countByFolder.get(folderId));
        }

        public int getCount(String email, long folderId) {
            CounterKey key = new CounterKey(email, folderId);
            return valueOrZero(countByKey.get(key));
        }

        private int valueOrZero(Integer integer) {
            return integer != null ? integer : 0;
        }

        public Set<CounterKey> getKeys() {
            // Read-only views of the live key sets, so they reflect later changes to this map.
            return Collections.unmodifiableSet(countByKey.keySet());
        }

        public Set<Long> getFolderIds() {
            return Collections.unmodifiableSet(countByFolder.keySet());
        }

        public boolean hasFolders() {
            return !countByFolder.isEmpty();
        }

    }

}
