/*
 * A single-step command. onExecute writes the second value as the password of a system Account
 * named by the first value, then reports OK. The MailboxContext is only passed up as the command's
 * params; the three fields do the work.
 */
package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Stores the credentials (second value) of an account (first value) in the system account
 * manager.
 */
public class TwoValueCommand extends Command<MailboxContext, CommandStatus<?>> {

    private final Context context;
    private final String first;
    private final String second;

    public TwoValueCommand(Context context, MailboxContext mailboxContext, String first, String second) {
        super(mailboxContext);
        this.context = context;
        this.first = first;
        this.second = second;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Runs on the executor named "IPC" rather than "SYNC".
        return commandContext.getExecutor("IPC");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        // Nothing is caught here, so an exception from the account manager propagates instead of
        // producing the OK status below.
        Authenticator.getAccountManager(context).setPassword(new Account(first, "com.my.mail"), second);
        return new CommandStatus.OK<>();
    }
}
