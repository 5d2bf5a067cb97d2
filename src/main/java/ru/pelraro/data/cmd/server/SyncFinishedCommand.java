/*
 * Runs once per account after its local changes were sent. It takes the login from the mailbox
 * context, sends notifyChange for the message and folder content URIs of that login, logs, and
 * returns OK. It does no network or database work of its own.
 */
package ru.pelraro.data.cmd.server;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Ends a round of sending an account's local changes: the observers of its messages and folders
 * are told that their data changed, so lists and counters are read again.
 */
@LogConfig(logCategory = "SYNC", logTag = "SyncFinishedCommand")
public class SyncFinishedCommand extends Command<MailboxContext, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(SyncFinishedCommand.class);

    /**
     * The application context, used only to reach the content resolver.
     */
    private final Context context;

    public SyncFinishedCommand(Context context, MailboxContext mailboxContext) {
        super(mailboxContext);
        this.context = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        String login = MailboxUtils.getLogin(getParams());
        ContentResolver resolver = context.getContentResolver();
        // With a null observer, no registered observer is skipped when the change is delivered.
        resolver.notifyChange(MailMessage.getContentUri(login), null);
        resolver.notifyChange(MailBoxFolder.getContentUri(login), null);
        LOG.d("Local changes of " + login + " sent");
        // The OK carries no data and does not wait for any observer to reload.
        return new CommandStatus.OK<>();
    }

    /**
     * Not the "SYNC" executor: the sync command whose round this ends holds its one thread while it waits.
     */
    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getDefaultExecutor();
    }
}
