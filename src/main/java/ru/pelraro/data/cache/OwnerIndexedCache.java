/*
 * Extends BatchingCache with two lookups per item: a sorted list for each account name, and a map
 * from account plus own id to the item. putNow, removeIdNow and updateNow keep both in step with
 * the base storage, and clear empties all three. getAll and findOwn read through the current
 * mailbox profile's login and return nothing when there is no profile. Subclasses supply an item's
 * account, own id and id.
 */
package ru.pelraro.data.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.utils.datastructures.SortedList;

public abstract class OwnerIndexedCache<T extends Comparable<T>, ID, OwnId> extends BatchingCache<T, ID> {
    /**
     * One SortedList per account name; T is Comparable so the list can order its items.
     */
    private final Map<String, SortedList<T>> listsByAccount = new HashMap<>();
    private final Map<OwnerKey<OwnId>, T> entriesByKey = new HashMap<>();

    public OwnerIndexedCache(MailboxContext context, ResourceObservable resourceObservable) {
        super(context, resourceObservable);
    }

    /**
     * An id that already has an item is ignored entirely, so a put never replaces an item; changes
     * to an existing item go through updateNow. An account seen for the first time gets its list
     * here.
     */
    @Override
    public void putNow(ID id, T item) {
        T existing = getItem(id);
        if (existing == null) {
            String account = getAccount(item);
            SortedList<T> items = listsByAccount.get(account);
            if (items == null) {
                items = new SortedList<>();
                listsByAccount.put(account, items);
            }
            items.add(item);
            entriesByKey.put(new OwnerKey<>(account, getOwnId(item)), item);
            super.putNow(id, item);
        }
    }

    /**
     * The item is read before the base removal because its account and own id are needed to find
     * it in both lookups; an unknown id only reaches the base removal.
     */
    @Override
    protected void removeIdNow(ID id) {
        T item = getItem(id);
        if (item != null) {
            SortedList<T> items = listsByAccount.get(getAccount(item));
            if (items != null) {
                items.remove(item);
            }
            entriesByKey.remove(new OwnerKey(getAccount(item), getOwnId(item)));
        }
        super.removeIdNow(id);
    }

    /**
     * After the base update the item is removed by its id and put again, so it goes through the
     * same path as a fresh insert.
     */
    @Override
    protected void updateNow(T item) {
        super.updateNow(item);
        removeIdNow(getId(item));
        putNow(getId(item), item);
    }

    @Override
    public void clear() {
        listsByAccount.clear();
        entriesByKey.clear();
        super.clear();
    }

    /**
     * Returns a read-only view of the live list for the current login, not a snapshot; with no
     * profile, or nothing stored for that login, the list is empty.
     */
    public List<T> getAll() {
        MailboxProfile profile = getAccount().getProfile();
        if (profile == null) {
            return Collections.<T>emptyList();
        }
        String login = profile.getLogin();
        List<T> items = listsByAccount.get(login);
        return items != null ? Collections.unmodifiableList(items) : Collections.<T>emptyList();
    }

    /**
     * Looks up the own id within the current profile's login; gives null when there is no profile
     * or no match.
     */
    @Nullable
    public T findOwn(OwnId messageId) {
        MailboxProfile profile = getAccount().getProfile();
        return profile == null ? null : findByOwner(messageId, profile.getLogin());
    }

    public T findByOwner(OwnId id, String accountName) {
        return entriesByKey.get(new OwnerKey<>(accountName, id));
    }

    protected boolean containsKey(String account, OwnId id) {
        return entriesByKey.containsKey(new OwnerKey<>(account, id));
    }

    protected abstract String getAccount(@NonNull T item);

    protected abstract OwnId getOwnId(@NonNull T item);

    protected abstract ID getId(@NonNull T item);

    /**
     * Key pairing an account name with an owner id; equality uses both parts, and the hash is 31
     * times the account hash plus the id hash.
     */
    private static class OwnerKey<ID> {
        private final String account;
        private final ID ownerId;

        OwnerKey(@NonNull String account, ID ownerId) {
            this.account = account;
            this.ownerId = ownerId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            OwnerKey that = (OwnerKey) obj;
            return !(!account.equals(that.account) || !ownerId.equals(that.ownerId));

        }

        @Override
        public int hashCode() {
            int result = account.hashCode();
            result = 31 * result + ownerId.hashCode();
            return result;
        }
    }
}
