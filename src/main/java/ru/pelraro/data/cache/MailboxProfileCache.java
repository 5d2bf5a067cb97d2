/*
 * Keeps mailbox profiles keyed by id with no account context, and sends a change or invalidation
 * notice for each put, removal and clear, using a per-id URI or, on clear, the collection URI.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailboxProfile;

public class MailboxProfileCache extends BaseCache<MailboxProfile, String> {

    public MailboxProfileCache(ResourceObservable resourceObservable) {
        super(null, resourceObservable);
    }

    @Override
    public void addItem(MailboxProfile item) {
        replaceProfile(item);
    }

    @Override
    public void remove(String id) {
        removeAndInvalidate(id);
    }

    @Override
    public void putItem(String key, MailboxProfile profile) {
        putAndNotify(key, profile);
    }

    public void putAndNotify(String key, MailboxProfile profile) {
        super.putItem(key, profile);
        notifyChanged(MailboxProfile.getContentUri(key));
    }

    public void removeAndInvalidate(String id) {
        super.remove(id);
        notifyInvalidated(MailboxProfile.getContentUri(id));
    }

    @Override
    public void clear() {
        super.clear();
        notifyInvalidated(MailboxProfile.getContentUri());
    }

    /**
     * Removes through super.remove to skip the invalidation notice, so a replacement sends only
     * the change notice.
     */
    public void replaceProfile(MailboxProfile item) {
        super.remove(item.getId());
        putAndNotify(item.getId(), item);
    }

    /**
     * Returns a sorted copy of the values, so callers can change the list without touching the
     * cache.
     */
    public List<MailboxProfile> getProfiles() {
        Map<String, MailboxProfile> items = getItems();
        ArrayList<MailboxProfile> list = new ArrayList<>(items.values());
        Collections.sort(list);
        return list;
    }
}
