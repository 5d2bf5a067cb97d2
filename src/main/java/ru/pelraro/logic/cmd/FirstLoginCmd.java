/*
 * Asks the system account manager, on the IPC executor, for accounts of type com.my.mail and
 * returns the name of the first.
 */
package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The login of the first mail account the system account manager holds; an error when it holds
 * none.
 */
public class FirstLoginCmd extends Command<Void, CommandStatus<String>> {

    private final Context context;

    public FirstLoginCmd(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("IPC");
    }

    @Override
    protected CommandStatus<String> onExecute(CommandContext commandContext) {
        // First means index 0 of the array, in the order the account manager returns it.
        Account[] accounts = Authenticator.getAccountManager(context).getAccountsByType("com.my.mail");
        // An empty array gives ERROR with no value instead of an index failure.
        return accounts.length > 0 ? new CommandStatus.OK<>(accounts[0].name) : new CommandStatus.ERROR<String>();
    }
}
