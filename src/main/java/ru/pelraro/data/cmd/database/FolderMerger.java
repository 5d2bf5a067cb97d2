/*
 * Adapts the generic content merger to the folder table of one account. onMergeStart stamps the
 * account on the received folders. getRangeByEntities and the remove calls read the account's
 * stored folders, sorted by the merge comparator. The item callbacks write each decision straight
 * to the DAO. A changed or unchanged folder is written by copying the server's fields onto the
 * stored object, so the row and every column not copied stay as they are. Write failures become
 * IllegalStateException.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Merges an account's folder list from the server into the folder table, in the order of the
 * comparator: new folders are added, stored ones take the server's name, place, kind, access and
 * counters (the stored row keeps its local state), and folders the server no longer lists are
 * deleted.
 */
@LogConfig(logLevel = Level.D, logTag = "FolderMerger")
public class FolderMerger extends ContentMerger.MergeAdapter<Long, MailBoxFolder> {

    private static final Log LOG = Log.getLog(FolderMerger.class);

    private final Dao<MailBoxFolder, Integer> dao;
    private final String account;

    /**
     * The account comes from the command's chunk params; the accounts DAO is not needed for the
     * merge.
     */
    public FolderMerger(MergeChunkToDb<?, MailBoxFolder, Integer> command, Dao<MailBoxFolder, Integer> dao,
                        Dao<MailboxProfile, String> accountDao, Comparator<MailBoxFolder> comparator) {
        super(comparator);
        this.dao = dao;
        // The cast requires the command to have been built with ChunkParams; any other params make
        // this constructor throw ClassCastException.
        this.account = ((MergeChunkToDb.ChunkParams<?>) command.getParams()).getAccount();
    }

    /**
     * Stamps every received folder with this merger's account after the base handling, so folders
     * created from this list carry the account that the count and read queries filter on.
     */
    @Override
    public void onMergeStart(List<MailBoxFolder> received) {
        super.onMergeStart(received);
        for (MailBoxFolder folder : received) {
            folder.setAccountName(account);
        }
    }

    @Override
    public ContentMerger.Range getRange() {
        return ContentMerger.Range.ENTITY;
    }

    /**
     * Counts the rows whose account column matches; a read failure is logged and reported as 0
     * instead of being thrown.
     */
    @Override
    public long getTotalCount() {
        try {
            return dao.queryBuilder().where().eq("account", account).countOf();
        } catch (SQLException e) {
            LOG.e("Cannot count folders", e);
            return 0;
        }
    }

    /**
     * Reads the account's folders into a new list and sorts it by the merge comparator, so the
     * range and removal checks see the merger's order; a read failure becomes
     * IllegalStateException.
     */
    private List<MailBoxFolder> storedFolders() {
        try {
            List<MailBoxFolder> folders = new ArrayList<>(dao.queryBuilder().where().eq("account", account).query());
            Collections.sort(folders, getComparator());
            return folders;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read folders", e);
        }
    }

    /**
     * Both ends are inclusive, so a stored folder that compares equal to first or last is in the
     * range; every call rereads the table.
     */
    @Override
    public List<MailBoxFolder> getRangeByEntities(MailBoxFolder first, MailBoxFolder last, List<MailBoxFolder> given) {
        List<MailBoxFolder> range = new ArrayList<>();
        for (MailBoxFolder folder : storedFolders()) {
            if (getComparator().compare(folder, first) >= 0 && getComparator().compare(folder, last) <= 0) {
                range.add(folder);
            }
        }
        return range;
    }

    /**
     * Deletes the stored folders sorting before the given one (all of them for null).
     */
    @Override
    public int removeTopEntity(MailBoxFolder entity) {
        List<MailBoxFolder> removed = new ArrayList<>();
        for (MailBoxFolder folder : storedFolders()) {
            if (entity == null || getComparator().compare(folder, entity) < 0) {
                removed.add(folder);
            }
        }
        return delete(removed);
    }

    /**
     * Deletes the stored folders sorting after the given one (all of them for null).
     */
    @Override
    public int removeBottomEntity(MailBoxFolder entity) {
        List<MailBoxFolder> removed = new ArrayList<>();
        for (MailBoxFolder folder : storedFolders()) {
            if (entity == null || getComparator().compare(folder, entity) > 0) {
                removed.add(folder);
            }
        }
        return delete(removed);
    }

    /**
     * An empty list returns 0 without touching the database; otherwise the result is the count the
     * DAO reports deleted.
     */
    private int delete(List<MailBoxFolder> folders) {
        if (folders.isEmpty()) {
            return 0;
        }
        try {
            return dao.delete(folders);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot delete folders", e);
        }
    }

    /**
     * The folders the merger dropped are deleted from the table after the base class has handled
     * them.
     */
    @Override
    public void onItemsRemoved(List<MailBoxFolder> removed, int index) {
        super.onItemsRemoved(removed, index);
        delete(removed);
    }

    /**
     * The server's folder is created as a new row as received, carrying the account set at merge
     * start.
     */
    @Override
    public void onItemInserted(MailBoxFolder entity, int index) {
        super.onItemInserted(entity, index);
        addElement(entity, index);
    }

    /**
     * The stored object is the one updated, so its row id and every field that updateElement does
     * not copy survive.
     */
    @Override
    public void onItemChanged(MailBoxFolder received, MailBoxFolder stored, int index) {
        super.onItemChanged(received, stored, index);
        updateElement(stored, received, index);
    }

    /**
     * The server's counters may have moved even when the folder is the same one, so the stored row
     * is refreshed too.
     */
    @Override
    public void onItemUnchanged(MailBoxFolder received, MailBoxFolder stored, int index) {
        super.onItemUnchanged(received, stored, index);
        updateElement(stored, received, index);
    }

    /**
     * A SQLException is rethrown unchecked because the callback that calls this method declares no
     * checked exception.
     */
    public void addElement(MailBoxFolder item, int newItemPosition) {
        try {
            dao.create(item);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot add folder " + item, e);
        }
    }

    /**
     * Copies the server's fields onto oldItem and updates that row; any field not listed here
     * keeps its stored value.
     */
    public void updateElement(MailBoxFolder oldItem, MailBoxFolder newItem, int newItemPosition) {
        oldItem.setName(newItem.getName());
        oldItem.setFullName(newItem.getFullName());
        oldItem.setIndex(newItem.getIndex());
        oldItem.setParentId(newItem.getParentId());
        oldItem.setSubFolder(newItem.isSubFolder());
        oldItem.setIsSystem(newItem.isSystem());
        oldItem.setAccessType(newItem.getAccessType());
        oldItem.setCollectorId(newItem.getCollectorId());
        oldItem.setMessagesCount(newItem.getMessagesCount());
        oldItem.setUnreadCount(newItem.getUnreadMessagesCount());
        oldItem.setThreadsCount(newItem.getThreadsCount());
        // A 0 from the server keeps the stored time: a stored 500 with a received 0 stays 500,
        // while a received 700 replaces it.
        if (newItem.getServerLastModified() != 0) {
            oldItem.setServerLastModified(newItem.getServerLastModified());
        }
        // A null last message id likewise keeps the stored one.
        if (newItem.getServerLastMessageId() != null) {
            oldItem.setServerLastMessageId(newItem.getServerLastMessageId());
        }
        try {
            dao.update(oldItem);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot update folder " + oldItem, e);
        }
    }
}
