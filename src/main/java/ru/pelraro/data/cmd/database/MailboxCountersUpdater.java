/*
 * Collects the ids of the folders whose counters must be recounted, then rewrites those counters
 * in one pass. The constructor seeds the set with one folder, and trackMessage and
 * addRepresentation add the folders of items captured before they change. update() must come after
 * all tracking, because it reads the set as it stands at that moment. For each folder it runs two
 * COUNT queries over the account's messages, optionally hands the folder row to a DaoAccessor, and
 * then writes both counts in one UPDATE.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Recounts the stored messages and unread messages of an account's folders and writes the counts
 * to the folders: the folder given, plus the folders of the messages and thread representations
 * tracked before the change. With a DaoAccessor the folder rows are exported before they change.
 */
public class MailboxCountersUpdater {

    private final DaoProvider daoProvider;
    private final String account;
    /**
     * The set keeps insertion order, so each folder is recounted once and the constructor's folder
     * comes first. Example: the constructor's folder 3, then messages in folders 3, 3 and 8, gives
     * two passes: 3, then 8.
     */
    private final Set<Long> folderIds = new LinkedHashSet<>();

    public MailboxCountersUpdater(DaoProvider daoProvider, String account, long folderId, Context context) {
        this.daoProvider = daoProvider;
        this.account = account;
        folderIds.add(folderId);
    }

    public void trackMessage(MailMessage message) {
        folderIds.add(message.getFolderId());
    }

    public void addRepresentation(MailThreadRepresentation representation) {
        folderIds.add(representation.getFolderId());
    }

    public void update() throws SQLException {
        Dao<MailMessage, Integer> messageDao = daoProvider.getDao(MailMessage.class);
        Dao<MailBoxFolder, Integer> folderDao = daoProvider.getDao(MailBoxFolder.class);
        for (Long folderId : folderIds) {
            QueryBuilder<MailMessage, Integer> all = messageDao.queryBuilder();
            all.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().eq(MailMessage.COL_NAME_FOLDER, folderId);
            // Counts the account's rows in this folder. A folder with no stored messages yields 0,
            // and that 0 is written like any other count.
            long messages = all.countOf();
            QueryBuilder<MailMessage, Integer> unread = messageDao.queryBuilder();
            // Adds the is_new condition to the same filter as above, so the unread count can never
            // exceed the message count.
            unread.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().eq(MailMessage.COL_NAME_FOLDER, folderId)
                    .and().eq(MailMessage.COL_NAME_IS_NEW, true);
            long unreadCount = unread.countOf();

            // The folder row's query goes to the accessor before the UPDATE below, so the rows it
            // records are still the ones about to change.
            if (daoProvider instanceof DaoAccessor) {
                QueryBuilder<MailBoxFolder, Integer> folderRow = folderDao.queryBuilder();
                folderRow.where().eq("_id", folderId).and().eq("account", account);
                ((DaoAccessor) daoProvider).onTableUpdated(MailBoxFolder.TABLE_NAME, MailBoxFolder.class, folderRow);
            }
            // One UPDATE sets both columns for the id and the account together. The same folder id
            // under another account is not touched, and when no row matches, nothing is updated
            // and no error is raised.
            UpdateBuilder<MailBoxFolder, Integer> update = folderDao.updateBuilder();
            update.updateColumnValue("messages_count", messages).updateColumnValue("unread_count", unreadCount);
            update.where().eq("_id", folderId).and().eq("account", account);
            update.update();
        }
    }

    /**
     * Gives the updater the DAOs of the command it works for.
     */
    public interface DaoProvider {
        <T> Dao<T, Integer> getDao(Class<T> clazz);
    }

    /**
     * A DAO provider that also records the rows the updater is about to change.
     */
    public interface DaoAccessor extends DaoProvider {
        <V> void onTableUpdated(String tableName, Class<V> clazz, QueryBuilder<V, ?> builder) throws SQLException;
    }
}
