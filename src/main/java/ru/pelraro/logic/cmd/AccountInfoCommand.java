/*
 * Fetches an account's login and its stored password on the IPC executor. Both are kept in fields
 * for the caller to read after the run.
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
 * Reads back what {@link TwoValueCommand} stores: the account (primary value) and its credentials
 * (secondary value) from the system account manager.
 */
public class AccountInfoCommand extends Command<MailboxContext, CommandStatus<?>> {

    private final Context context;
    /**
     * Both fields stay null until the command has run.
     */
    private String primaryValue;
    private String secondaryValue;

    public AccountInfoCommand(Context context, MailboxContext mailboxContext) {
        super(mailboxContext);
        this.context = context;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("IPC");
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        // The login comes from the mailbox profile, not from the account manager.
        primaryValue = getParams().getProfile().getLogin();
        // The account is named by that login with type com.my.mail; the account manager returns
        // null when it holds no password for it.
        secondaryValue = Authenticator.getAccountManager(context).getPassword(new Account(primaryValue, "com.my.mail"));
        return new CommandStatus.OK<>();
    }
}
