/*
 * Works as a command group in three stages that share the changed field. The constructor puts a
 * database select at the front, onStoreReady queues the IMAP ApplyMarksCommand once the store is
 * connected, and a database SetMessagesFlagCommand is queued only after the IMAP step succeeds.
 * onStoreReady passes changed on, so it relies on the select having filled it first. Change bits
 * are cleared only after the server took the marks, so a failed IMAP step leaves them set for a
 * later run.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Sends the read and flag marks changed locally to the IMAP server: selects the account's messages
 * whose unread (bit 0) or flagged (bit 1) change bits are set, signs in, sets \Seen and \Flagged
 * on each message to its local state, then clears those change bits.
 */
public class MarkSpamCommand extends ImapCommandGroup {

    /**
     * The same two bit positions are used to select and to clear, so the bits cleared are exactly
     * the ones that were selected.
     */
    private static final int UNREAD_CHANGED = 0;
    private static final int FLAGGED_CHANGED = 1;

    private final Context context;
    private final String login;
    /**
     * Starts as an empty list and is later replaced by the select's list, which has already passed
     * an isEmpty call, so it is never null when passed on.
     */
    private List<MailMessage> changed = new ArrayList<>();

    public MarkSpamCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.context = context;
        this.login = MailboxUtils.getLogin(mailboxContext);
        addCommandAtFront(new SelectChangedMailsCommand(context, new SelectChangedMailsCommand.Params(
                login, MailboxUtils.toServerApi(mailboxContext), UNREAD_CHANGED, FLAGGED_CHANGED)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(cmd, commandContext);
        if (cmd instanceof SelectChangedMailsCommand) {
            // The select reports through an AsyncDbHandler.CommonResponse whose obj is the
            // ChangedMessages; any other result, such as an error status, counts as nothing
            // changed.
            SelectChangedMailsCommand.ChangedMessages data = result instanceof AsyncDbHandler.CommonResponse
                    ? (SelectChangedMailsCommand.ChangedMessages) ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj()
                    : null;
            if (data == null || data.getMessages().isEmpty()) {
                // Nothing to send, so no sign-in either.
                removeAllCommands();
                // The group ends OK, so a run with nothing to send is not reported as a failure.
                setResult(new CommandStatus.OK<>());
            } else {
                changed = data.getMessages();
            }
        } else if (cmd instanceof ApplyMarksCommand && result instanceof CommandStatus.OK) {
            // The ids follow changed, the full list given to ApplyMarksCommand, so messages
            // skipped there because their UID was not found get their bits cleared too.
            String[] ids = new String[changed.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = changed.get(i).getId();
            }
            addCommand(new SetMessagesFlagCommand(context,
                    SetMessagesFlagCommand.FlagParams.forClearFlags(new int[]{UNREAD_CHANGED, FLAGGED_CHANGED}, ids, login)));
            // The group result is the IMAP step's OK, and it is set before the clearing command
            // has run.
            setResult(result);
        }
        return result;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        addCommand(new ApplyMarksCommand(changed, store));
    }

    private static class ApplyMarksCommand extends ImapCommand<List<MailMessage>, Void> {

        ApplyMarksCommand(List<MailMessage> messages, IMAPStore store) {
            super(messages, store);
        }

        @Override
        protected Void executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
            // Messages are grouped by folder so that each folder is opened only once;
            // LinkedHashMap keeps the folders in the order in which their first message appears.
            Map<String, List<MailMessage>> byFolder = new LinkedHashMap<>();
            for (MailMessage message : getParams()) {
                String folder = getValuesConverter().findLocation(message.getId()).getFolderName();
                List<MailMessage> list = byFolder.get(folder);
                if (list == null) {
                    list = new ArrayList<>();
                    byFolder.put(folder, list);
                }
                list.add(message);
            }
            for (Map.Entry<String, List<MailMessage>> entry : byFolder.entrySet()) {
                // Cancellation is checked only between folders, so a folder already opened is
                // finished before the command stops.
                throwIfCancelled();
                IMAPFolder folder = (IMAPFolder) store.getFolder(entry.getKey());
                try {
                    // Read-write mode is needed to change flags.
                    folder.open(Folder.READ_WRITE);
                    for (MailMessage mail : entry.getValue()) {
                        Message message = folder.getMessageByUID(getValuesConverter().findLocation(mail.getId()).getUid());
                        // A UID that is no longer in the folder is skipped without an error.
                        if (message != null) {
                            // \Seen is set to the inverse of the local unread state and \Flagged
                            // to the local flag; both are written whichever of the two bits
                            // changed.
                            message.setFlags(new Flags(Flags.Flag.SEEN), !mail.isUnread());
                            message.setFlags(new Flags(Flags.Flag.FLAGGED), mail.isFlagged());
                        }
                    }
                } finally {
                    closeFolderWithoutExpunge(folder);
                }
            }
            return null;
        }
    }
}
