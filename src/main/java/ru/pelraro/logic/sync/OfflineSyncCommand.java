/*
 * Runs one offline sync job. It reads an account and a sync type from its Bundle params, builds a
 * mailbox context for that account, picks a matching load command from SyncCommandBuilder and
 * blocks until that command finishes. executeSync throws when no account is given. Otherwise it
 * returns an OK status, even when the inner command failed or no command matched the type.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OfflineSyncCommand")
public class OfflineSyncCommand extends Command {

    private static final Log log = Log.getLog(OfflineSyncCommand.class);

    private final Context context;

    public OfflineSyncCommand(Context context, Bundle params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getCodeExecutor("IPC");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return executeSync(context);
    }

    @Nullable
    protected CommandStatus<?> executeSync(CommandContext context) {
        // The params are always cast to Bundle; bundle_id is read only for this log line.
        log.d("Syncing offline changes task with ID " + ((Bundle) getParams()).getInt("bundle_id"));
        Account account = ((Bundle) getParams()).getParcelable("bundle_account");
        // A missing account is the only case that escapes as an exception.
        if (account == null) {
            log.d("Exiting offline changes count with exception");
            throw new IllegalArgumentException("task cannot be executed without account");
        } else {
            BaseMailboxContext mailboxContext = BaseMailboxContext.fromAccount(account, this.context);
            awaitCommand(createSyncCommand((Bundle) getParams(), mailboxContext), context);
        }

        log.d("Exiting offline changes sync with RESULT_SUCCESS");
        return new CommandStatus.OK<>();
    }

    /**
     * A null command (unknown sync type) is only logged. Interruption, cancellation and errors
     * inside the inner command are logged at debug level and swallowed; any other throwable is
     * logged as an error and rethrown.
     */
    private void awaitCommand(Command<?, ?> command, CommandContext context) {
        if (command != null) {
            Future future = command.execute(context);

            try {
                future.get();
            } catch (InterruptedException | CancellationException | ExecutionException e) {
                log.d("error",e);
            } catch (Throwable t) {
                log.e("Unexpected error", t);
                throw t;
            }
        } else {
            log.d("No command will be executed");
        }
    }

    private Command<?, ?> createSyncCommand(Bundle params, MailboxContext mailboxContext) {
        // A missing type defaults to sync_type_messages; an unrecognized value falls through every
        // branch to null.
        String type = params.getString("sync_type_extra", "sync_type_messages");
        SyncCommandBuilder factory = SyncCommandBuilder.getInstance(context).withRequestInitiator(RequestInitiator.BACKGROUND);
        SyncContext syncContext = ((SyncContext) params.getSerializable("sync_context_extra"));
        // The sync flag is true only when the context extra is SEARCH_FOLDER; an absent extra or
        // DEFAULT gives false.
        factory.setSyncFlag(syncContext != null && syncContext == SyncContext.SEARCH_FOLDER);

        if ("sync_type_threads".equals(type)) {
            // The folder id is 0 when the extra is missing.
            long folderId = params.getLong("sync_folder_extra", 0L);
            return factory.createIdLoadCommand(new LoadMailsParams<>(mailboxContext, folderId, 0, 60));
        } else if ("sync_type_messages".equals(type)) {
            // A forced sync passes 60 as the last LoadMailsParams argument, otherwise 0; this
            // branch loads by the account id rather than a folder id.
            int threshold = params.getBoolean("sync_force_extra") ? 60 : 0;
            return factory.createLoadCommand(new LoadMailsParams<Long>(mailboxContext, mailboxContext.getAccountId(), 0, threshold));
        } else if ("sync_type_push_messages".equals(type)) {
            return factory.createAccountLoadCommand(mailboxContext);
        } else if ("sync_type_push_threads".equals(type)) {
            return factory.createAccountCommand(mailboxContext);
        } else if ("sync_type_common_mail".equals(type)) {
            long folderId = params.getLong("sync_folder_extra", 0L);
            return factory.createFlaggedLoadCommand(new LoadMailsParams<>(mailboxContext, folderId, 0, 60));
        } else if ("sync_type_push_common_mail".equals(type)) {
            return factory.createAccountSyncCommand(mailboxContext);
        }

        return null;
    }

    public enum SyncContext {
        DEFAULT, SEARCH_FOLDER
    }
}
