/*
 * Pushes local folder moves to the server as one composite command. The constructor queues a
 * select of the mails carrying the move bit. When that select returns, onExecuteCommand gathers
 * the distinct current folder ids of those mails and queues one MoveMessageToFolder per folder.
 * Each move then comes back through the same method. The composite's result starts as NOT_EXECUTED
 * and is overwritten by each move's result until an ERROR lands; after that it stays fixed.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Sends the mails moved locally between folders: selects the mails whose move bit (4) is set and
 * queues one MoveMessageToFolder for each folder they are in now. The result is the first failed
 * move's, else the last move's (NOT_EXECUTED when no mail was moved).
 */
public class MarkSpamFolderRequest extends AuthorizedCommandImpl {

    /**
     * Passed to the select as the change bit to look for, so only mails carrying it come back.
     */
    private static final int MOVED = 4;

    private final Context appContext;
    private final MailboxContext mailboxContext;
    private final boolean synchronizeFromNetwork;

    public MarkSpamFolderRequest(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // The application context is kept because it is handed to the sub-commands that
        // onExecuteCommand queues later, during execution.
        this.appContext = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.synchronizeFromNetwork = synchronizeFromNetwork;
        // Stays the result when the select finds no mail, since no move command is then queued.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new SelectChangedMailsCommand(appContext, new SelectChangedMailsCommand.Params(
                MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), MOVED)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        // The sub-command runs first; its result is inspected only afterwards and is returned
        // unchanged.
        T result = super.onExecuteCommand(command, context);
        if (command instanceof SelectChangedMailsCommand && result instanceof AsyncDbHandler.CommonResponse) {
            Object data = ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj();
            if (data instanceof SelectChangedMailsCommand.ChangedMessages) {
                // LinkedHashSet drops repeated folder ids and keeps first-seen order, so ten mails
                // spread over two folders give two moves, in the order their first mails appeared.
                Set<Long> folderIds = new LinkedHashSet<>();
                for (MailMessage message : ((SelectChangedMailsCommand.ChangedMessages) data).getMessages()) {
                    folderIds.add(message.getFolderId());
                }
                for (Long folderId : folderIds) {
                    // The folder as the account lists it: an IMAP move names its target by its full name.
                    MailBoxFolder folder = CommonDataManager.from(appContext).getFolderForProfile(
                            new AccessCallBackHolder(null, null), folderId, mailboxContext.getProfile());
                    // When no folder is found for the profile, a bare folder built from the id
                    // alone is passed instead.
                    addCommand(new MoveMessageToFolder(appContext, mailboxContext,
                            folder != null ? folder : new MailBoxFolder(folderId), synchronizeFromNetwork));
                }
            }
        } else if (command instanceof MoveMessageToFolder && command.getResult() != null
                && !(getResult() instanceof CommandStatus.ERROR)) {
            // The ERROR check keeps an earlier failure from being hidden by a later success: move
            // results OK, ERROR, OK leave ERROR as the composite's result.
            setResult(command.getResult());
        }
        return result;
    }
}
