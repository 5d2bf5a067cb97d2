/*
 * Stores a mail message parsed from a new-mail push and keeps folder, thread and unread counters
 * in step with it. load parses the push and looks up the existing thread representation for the
 * push's folder. It inserts the message only if no row with the same account and id exists. It
 * then either files the message into a thread, creating the thread and representation when
 * missing, or hands it to the account's entity storage as a standalone message. Every call ends by
 * recomputing the folder's counters through MailboxCountersUpdater, and the work runs on the
 * executor named "SYNC".
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.server.parser.NewMailPushParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.push.NewMailPush;

public class InsertMailMessageFromPushCommand extends DatabaseCommand<NewMailPush, MailMessage, Integer> {
    /**
     * Built from the account settings over this command's DAOs; it receives standalone messages
     * and newly created thread representations.
     */
    private final MailEntityStorage messageSaver;

    public InsertMailMessageFromPushCommand(Context context, NewMailPush push, AccountSettings accountSettings) {
        super(context, MailMessage.class, push);
        messageSaver = accountSettings.createEntityStorage(asDaoFactory());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("SYNC");
    }

    @Override
    public CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        NewMailPushParser parser = new NewMailPushParser(getAppContext());
        MailMessage mailMessage = parser.parse(getParams());

        final Dao<MailThreadRepresentation, Object> mailThreadRepresentationDao = getTypedDao(MailThreadRepresentation.class);
        // Looked up before the insert so the thread-dropping decision below can see whether a
        // thread view already exists; it is null when the message has no thread id or the thread
        // row is missing.
        MailThreadRepresentation representation = findRepresentation(mailThreadRepresentationDao, mailMessage.getMailThreadId(), mailMessage.getAccountName());

        // notStored is passed on to saveInThread, so thread counters are only raised for a message
        // this call actually inserted; a repeated push for the same id skips the insert.
        boolean notStored = !isMessageStored(dao, mailMessage);
        if (notStored) {
            if (isThreadingDisabled(mailMessage.getAccountName()) && representation == null) {
                // threading is off and no thread view exists yet: store the message outside any thread
                mailMessage.setMailThreadId(null);
            }
            dao.create(mailMessage);
            // Runs only for a new row, so a duplicate push never raises the folder's unread count.
            incrementFolderUnread(getTypedDao(MailBoxFolder.class), mailMessage.getFolderId(), mailMessage.getAccountName());
        }

        // The thread id may have just been cleared above, which sends the message down the
        // standalone branch.
        if (mailMessage.getMailThreadId() != null) {
            saveInThread(mailMessage, notStored, mailThreadRepresentationDao, representation);
        } else {
            messageSaver.addMessage(mailMessage);
        }
        // Runs for new and duplicate messages alike, so the folder counters are recomputed every
        // time.
        refreshFolderCounters(mailMessage.getAccountName(), mailMessage.getFolderId());
        // The count is always 1, even when the message already existed and nothing was inserted.
        return new CommonResponse<>(mailMessage, 1);
    }

    private boolean isThreadingDisabled(String account) {
        return !ThreadPreferenceActivity.isThreadingEnabled(getAppContext(), account);
    }

    /**
     * A null folder from findFolder skips both the folder update and the account-wide counter.
     * Example: a folder with 4 unread becomes 5, and the account's count in CommonDataManager also
     * goes up by one.
     */
    private void incrementFolderUnread(final Dao<MailBoxFolder, Object> dao, final long folderId, final String account) throws SQLException {
        MailBoxFolder folder = findFolder(dao, folderId, account);
        if (folder != null) {
            folder.setUnreadMessagesCount(folder.getUnreadMessagesCount() + 1);
            dao.update(folder);
            bumpUnreadCounter(account);
        }
    }

    /**
     * Reads the account's current unread count from CommonDataManager and writes it back plus one.
     */
    private void bumpUnreadCounter(String account) {
        CommonDataManager manager = CommonDataManager.getInstance(getAppContext());
        int currentCount = manager.getUnreadCount(account);
        manager.updateUnreadCount(getAppContext(), account, currentCount + 1);
    }

    /**
     * A null registry means no representation exists for this thread in the push's folder. One is
     * created, along with the MailThread if needed, and registered with the entity storage before
     * counters change, because updateThreadState re-queries the representation and expects it to
     * exist.
     */
    private void saveInThread(final MailMessage mailMessage, final boolean notStored,
                              final Dao<MailThreadRepresentation, Object> registryDao, MailThreadRepresentation registry) throws SQLException {
        boolean representationStored = registry != null;
        if (!representationStored) {
            registry = createThreadRepresentation(registryDao, mailMessage);
            messageSaver.addThreadRepresentation(registry);
        }
        updateThreadState(registryDao, mailMessage, notStored, representationStored);
        updateRepresentation(registryDao, registry, mailMessage);
    }

    /**
     * Counts rise only for a message inserted by this call. When the representation already
     * existed, they also rise only if its last message id differs from this message's id. A
     * freshly created representation starts at 0, so the first message takes it to 1.
     */
    private void updateThreadState(Dao<MailThreadRepresentation, Object> registryDao, MailMessage mailMessage, boolean notStored, boolean representationStored) throws SQLException {
        MailThreadRepresentation registry = findRepresentation(registryDao, mailMessage.getMailThreadId(), mailMessage.getAccountName());
        String lastMessageId = registry.getLastMessageId();
        if (notStored && (!representationStored || !lastMessageId.equals(mailMessage.getId()))) {
            incrementThreadMessagesCount(mailMessage);
            incrementRepresentationCount(registryDao, mailMessage.getMailThreadId(), mailMessage.getAccountName());
        }
    }

    /**
     * The anonymous DaoProvider lets the updater reach this command's typed DAOs through
     * getTypedDao.
     */
    private void refreshFolderCounters(final String account, final long folderId) throws SQLException {
        MailboxCountersUpdater updater = new MailboxCountersUpdater(new MailboxCountersUpdater.DaoProvider() {
            @Override
            public <T> Dao<T, Integer> getDao(Class<T> tClass) {
                return InsertMailMessageFromPushCommand.this.getTypedDao(tClass);
            }
        }, account, folderId, getAppContext());
        updater.update();
    }

    /**
     * Matches on both account and _id, so the same message id under another account counts as not
     * stored.
     */
    private boolean isMessageStored(Dao<MailMessage, Integer> dao, MailMessage message) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = dao.queryBuilder();
        return queryBuilder.where()
                .eq("account", message.getAccountName())
                .and()
                .eq("_id", message.getId())
                .queryForFirst() != null;
    }

    /**
     * Reuses a MailThread matching the thread id and account, or else creates one with zero
     * messages and the message's priority. The representation is tied to the message's folder and
     * starts unread, with zero messages and the message date. The thread is refreshed afterwards
     * so the in-memory object matches its stored row.
     */
    private MailThreadRepresentation createThreadRepresentation(final Dao<MailThreadRepresentation, Object> dao,
                                                                final MailMessage msg) throws SQLException {
        MailThread thread = findThread(msg.getMailThreadId(), msg.getAccountName());
        if (thread == null) {
            thread = new MailThread();
            thread.setAccountName(msg.getAccountName());
            thread.setMessagesCount(0);
            thread.setPriority(msg.getPriority());
            thread.setId(msg.getMailThreadId());
            getTypedDao(MailThread.class).createOrUpdate(thread);
        }
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(thread);
        representation.setFolderId(msg.getFolderId());
        representation.setMessagesCount(0);
        representation.setUnread(true);
        representation.setDate(msg.getDate());
        dao.createOrUpdate(representation);
        getTypedDao(MailThread.class).refresh(thread);
        return representation;
    }

    /**
     * Re-reads the representation instead of using the caller's instance, then writes its count
     * plus one.
     */
    private void incrementRepresentationCount(Dao<MailThreadRepresentation, Object> registryDao, String threadId, String account) throws SQLException {
        MailThreadRepresentation registry = findRepresentation(registryDao, threadId, account);
        registry.setMessagesCount(registry.getMessagesCount() + 1);
        registryDao.update(registry);
    }

    /**
     * The thread row is present here: findRepresentation only returns non-null when the thread
     * exists, and createThreadRepresentation creates it otherwise.
     */
    private void incrementThreadMessagesCount(MailMessage mailMessage) throws SQLException {
        MailThread mailThread = findThread(mailMessage.getMailThreadId(), mailMessage.getAccountName());
        mailThread.setMessagesCount(mailThread.getMessagesCount() + 1);
        getTypedDao(MailThread.class).update(mailThread);
    }

    /**
     * Points the thread view at this message and marks it unread; saveInThread ignores the
     * returned response with the changed-row count.
     */
    private CommonResponse<MailThreadRepresentation, Integer> updateRepresentation(
            final Dao<MailThreadRepresentation, Object> dao, MailThreadRepresentation registry, MailMessage mailMessage) throws SQLException {
        registry.setLastMessage(mailMessage);
        registry.setUnread(true);
        int changed = dao.update(registry);
        return new CommonResponse<>(changed);
    }

    /**
     * The folder filter comes from the push parameters, not the parsed message, and the thread is
     * matched by its generated row id rather than its string id.
     */
    @Nullable
    private MailThreadRepresentation findRepresentation(final Dao<MailThreadRepresentation, Object> dao, String threadId, String accountName) throws SQLException {
        if (threadId == null) {
            return null;
        }
        MailThread thread = findThread(threadId, accountName);
        if (thread == null) {
            return null;
        }
        return dao.queryBuilder().where()
                .eq("folder_id", getParams().getFolderId())
                .and()
                .eq("mail_thread", thread.getGeneratedId())
                .queryForFirst();
    }

    private MailBoxFolder findFolder(final Dao<MailBoxFolder, Object> dao, final long folderId, final String account) throws SQLException {
        return dao.queryBuilder().where()
                .eq("_id", folderId)
                .and()
                .eq("account", account)
                .queryForFirst();
    }

    /**
     * Returns null when no thread with this string id exists for the account.
     */
    private MailThread findThread(String threadId, String account) throws SQLException {
        return getTypedDao(MailThread.class).queryBuilder().where()
                .eq("_id", threadId).and()
                .eq("account", account).queryForFirst();
    }
}
