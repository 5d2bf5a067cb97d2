/*
 * Caches MetaThread values on top of OwnerIndexedCache, taking the account, the folder id as owner
 * id and the generated id as row id from each thread. It keeps only threads that have messages:
 * both put paths drop an entry whose count is zero or less, so a thread that becomes empty leaves
 * the cache instead of being stored. Change notices go to the account's MetaThread content URI
 * only while a profile exists.
 */
package ru.pelraro.data.cache;

import android.support.annotation.NonNull;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;

public class MetaThreadCache extends OwnerIndexedCache<MetaThread, Integer, Object> {


    public MetaThreadCache(MailboxContext account, ResourceObservable resourceObservable) {
        super(account, resourceObservable);
    }

    protected String accountOf(@NonNull MetaThread metaThread) {
        return metaThread.getAccount();
    }

    protected Long folderIdOf(@NonNull MetaThread metaThread) {
        return metaThread.getFolderId();
    }

    protected Integer generatedIdOf(@NonNull MetaThread metaThread) {
        return metaThread.getGeneratedId();
    }

    @Override
    protected String getAccount(@NonNull MetaThread value) {
        return accountOf(value);
    }

    @Override
    protected Object getOwnId(@NonNull MetaThread value) {
        return folderIdOf(value);
    }

    @Override
    protected Integer getId(@NonNull MetaThread value) {
        return generatedIdOf(value);
    }

    @Override
    public void putNow(Integer rowId, MetaThread item) {
        putIfHasMessages(rowId, item);
    }

    /**
     * Example: a message count of 0 removes any entry under rowId instead of storing the thread.
     */
    public void putIfHasMessages(Integer rowId, MetaThread item) {
        if (item.getMessagesCount() > 0) {
            super.putNow(rowId, item);
        } else {
            removeIdNow(rowId);
        }
    }

    @Override
    protected void addItem(MetaThread item) {
        addIfHasMessages(item);
    }

    /**
     * Removal here uses the thread's generated id, since no row id is passed.
     */
    protected void addIfHasMessages(MetaThread item) {
        if (item.getMessagesCount() > 0) {
            super.addItem(item);
        }
        else {
            removeIdNow(generatedIdOf(item));
        }
    }

    @Override
    protected void onChanged() {
        if (getAccount().getProfile() != null) {
            notifyChanged(MetaThread.getContentUri(getAccount().getProfile().getLogin()));
        }
    }
}
