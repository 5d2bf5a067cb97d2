/*
 * Moves a set of messages into one target folder and then works out their ids after the move. When
 * the store is ready it queues one move command per source folder, using the grouping from the
 * base class, followed by a database command that retraces the messages' uids. Each successful
 * move merges its uid mapping into one shared UidRemapper, the same object handed to the retrace
 * command, so the moves must finish before the retrace runs. The retraced ids become what getIds
 * returns.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.IdsProvider;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;

class ImapMoveAndRetraceCommand extends ImapFetchUidsCommand implements IdsProvider {

    private MailBoxFolder folder;
    /**
     * Starts empty, so getIds returns an empty array until the retrace succeeds.
     */
    private String[] uids = new String[0];
    private UidRemapper uidState;
    private Context context;

    public ImapMoveAndRetraceCommand(
            Context context,
            MailboxContext mailboxContext,
            MailBoxFolder folder,
            String[] uids) {
        super(context, mailboxContext, uids);
        this.folder = folder;
        uidState = new UidRemapper();
        this.context = context;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        for (Map.Entry<String, List<Long>> e : getUidsByFolder().entrySet()) {
            addCommand(new ImapMoveMessageCommand(new ImapMoveMessageCommand.Params(
                    toPrimitiveArray(e.getValue()),
                    e.getKey(),
                    folder.getFullName()),
                    store));
        }
        AccountSettings accountSettings = StateKeeper.from(context).getDaoFactory();
        addCommand(new RetraceImapMessagesUidsDbCmd(context,
                new RetraceImapMessagesUidsDbCmd.Params(uidState, folder.getAccountName(),
                        getUidStrings()), accountSettings));
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T obj = super.onExecuteCommand(command, context);
        if (command instanceof ImapMoveMessageCommand) {
            CommandStatus status = (CommandStatus)obj;
            if (status instanceof CommandStatus.OK) {
                // Failed moves add no mapping; only OK statuses are merged.
                uidState.merge((UidRemapper) status.getData());
            }
        } else if (command instanceof RetraceImapMessagesUidsDbCmd) {
            // A missing response or a null payload counts as failure; otherwise the payload is the
            // array of retraced ids.
            if (obj != null && ((AsyncDbHandler.CommonResponse<?, ?>) obj).getObj() != null) {
                uids = (String[]) ((AsyncDbHandler.CommonResponse<?, ?>) obj).getObj();
                setResult(new CommandStatus.OK<Void>());
            } else {
                setResult(new CommandStatus.ERROR<Void>());
            }
        }
        return obj;
    }

    @Override
    public String[] getIds() {
        // Returns a copy, so callers cannot change the stored ids.
        return Arrays.copyOf(uids, uids.length);
    }

    protected void setFolder(MailBoxFolder folder) {
        // The target folder is read in onStoreReady, so a change here only affects moves queued
        // after it.
        this.folder = folder;
    }
}
