/*
 * Chains child commands and reacts to each result in onExecuteCommand. The constructor queues
 * LocalMark. Once it succeeds, one sync reference insert is queued per folder. Each stored
 * reference queues an InsertSyncActionToDb pointing at its id, and each successful action insert
 * counts down pending until the status becomes OK. The application context, the account login and
 * params are shared by every child.
 */
package ru.pelraro.data.cmd.database.sync.folders.mark;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.json.JSONException;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.folders.mark.FolderMarkCommand;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Marks all the letters of some folders at once: first in the database (the letters, the thread
 * representations and the folders' unread counts), then records, per
 * folder, the mark with its time and a pending sync action, so MarkFolderSyncCmd sends it later.
 * OK once every folder's action is recorded.
 */
public class FolderMarkSyncCommand extends MailboxCommand {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final FolderMarkCommand params;
    /**
     * The number of action inserts still to succeed, set from the folder count once the local mark
     * is done.
     */
    private int pending;

    public FolderMarkSyncCommand(Context context, MailboxContext mailboxContext, FolderMarkCommand params) {
        this.context = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.params = params;
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // The status stays NOT_EXECUTED until every folder's action is recorded, so a failed local
        // mark leaves it there.
        addCommand(new LocalMark(this.context, mailboxContext.getProfile().getLogin(), params));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        String login = mailboxContext.getProfile().getLogin();
        if (command instanceof LocalMark) {
            // Sync records are queued only after the local change succeeded, so the server is
            // never asked for a mark the database lacks.
            if (DatabaseCommand.isSuccess(result)) {
                // One timestamp is shared by all folders of this request, so their records carry
                // the same time.
                long now = System.currentTimeMillis();
                pending = params.getFolderIds().size();
                for (Long folderId : params.getFolderIds()) {
                    addCommand(SyncReferenceCommands.create(this.context,
                            new ChangeFolderMarkSyncInfo(login, folderId, now, params.getOperation())));
                }
            }
        } else if (command instanceof InsertSyncReferenceInfoCommand && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            // A reference insert that stored nothing queues no action, so pending is not
            // decremented for that folder.
            if (response.getCount() > 0 && response.getItem() instanceof ChangeFolderMarkSyncInfo) {
                ChangeFolderMarkSyncInfo info = (ChangeFolderMarkSyncInfo) response.getItem();
                addCommand(new InsertSyncActionToDb(this.context,
                        new InsertSyncActionToDb.SyncActionParams(SyncActionType.CHANGE_MAIL_FOLDER_MARK, info.getId(), login)));
            }
        } else if (command instanceof InsertSyncActionToDb && DatabaseCommand.isSuccess(result)) {
            // Example: with three folders, pending starts at 3, and the three successful action
            // inserts take it to 2, 1 and 0, which sets OK. A failed action insert never
            // decrements, so the status then stays NOT_EXECUTED.
            if (--pending == 0) {
                setResult(new CommandStatus.OK<>());
            }
        }
        return result;
    }

    /**
     * The local side of the mark, in one database command over the account's folders.
     */
    static class LocalMark extends DatabaseCommand<FolderMarkCommand, MailBoxFolder, Integer> {

        private final String login;

        LocalMark(Context context, String login, FolderMarkCommand params) {
            super(context, MailBoxFolder.class, params);
            this.login = login;
        }

        @Override
        public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
            MarkSyncOperation operation = getParams().getOperation();
            // Only the unread mark touches is_new, length_unread and the folder counter; every
            // other mark works on the flag columns.
            boolean unread = "unread".equals(operation.getMarkName());
            String messageColumn = unread ? "is_new" : "is_flagged";
            String representationColumn = unread ? "length_unread" : "length_flagged";
            int changed = 0;
            Dao<MailMessage, Integer> messageDao = getTypedDao(MailMessage.class);
            Dao<MailThreadRepresentation, Integer> representationDao = getTypedDao(MailThreadRepresentation.class);
            Dao<MailThread, Integer> threadDao = getTypedDao(MailThread.class);
            for (Long folderId : getParams().getFolderIds()) {
                UpdateBuilder<MailMessage, Integer> messages = messageDao.updateBuilder();
                messages.updateColumnValue(messageColumn, operation.getValue());
                // The account condition keeps folders with the same id in other accounts
                // untouched.
                messages.where().eq("account", login).and().eq("mFolder", folderId);
                changed += messages.update();

                UpdateBuilder<MailThreadRepresentation, Integer> representations = representationDao.updateBuilder();
                // Setting the mark makes every letter of a representation marked, so its count
                // becomes messages_count; clearing it sets the count to 0.
                if (operation.getValue()) {
                    representations.updateColumnExpression(representationColumn, "messages_count");
                } else {
                    representations.updateColumnValue(representationColumn, 0);
                }
                QueryBuilder<MailThread, Integer> threads = threadDao.queryBuilder();
                // Representations carry no account column in this query, so the subquery over this
                // account's thread ids keeps other accounts' threads out.
                threads.selectColumns("id").where().eq("account", login);
                representations.where().eq("folder_id", folderId).and().in("mail_thread", threads);
                changed += representations.update();

                // Only the unread mark has a folder counter to adjust; a flag mark leaves the
                // folder row alone.
                if (unread) {
                    UpdateBuilder<MailBoxFolder, Integer> folder = dao.updateBuilder();
                    if (operation.getValue()) {
                        folder.updateColumnExpression("unread_count", "messages_count");
                    } else {
                        folder.updateColumnValue("unread_count", 0);
                    }
                    folder.where().eq("account", login).and().eq("_id", folderId);
                    changed += folder.update();
                }
            }
            // The count sums the rows changed in all three tables over all folders, for example 40
            // letters, 12 representations and 1 folder give 53.
            return new AsyncDbHandler.CommonResponse<>(changed);
        }
    }
}
