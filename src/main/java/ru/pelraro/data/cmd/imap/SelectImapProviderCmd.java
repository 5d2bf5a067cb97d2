/*
 * Looks up the provider info stored for an Account built from the login and wraps it in OK, or
 * logs and returns ERROR when nothing is stored. It runs on the executor named "IMAP", as
 * ResolveCredentialsCommand does.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the provider settings (IMAP and SMTP endpoints) stored for the account of the login.
 * Params are the login; the result is OK with the ImapProviderInfo, or ERROR when none is stored.
 */
@LogConfig(logLevel = Level.D, logTag = "SelectImapProviderCmd")
public class SelectImapProviderCmd extends Command<String, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(SelectImapProviderCmd.class);

    private final ImapAccountManager accountManager;

    public SelectImapProviderCmd(ImapAccountManager accountManager, String login) {
        super(login);
        this.accountManager = accountManager;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        ImapProviderInfo info = accountManager.getProviderInfo(new Account(getParams(), "com.my.mail"));
        // Only a null result counts as missing; the endpoints are not checked here, so stored info
        // with empty endpoint lists still gives OK.
        if (info == null) {
            LOG.w("No provider info for " + getParams());
            return new CommandStatus.ERROR<>();
        }
        return new CommandStatus.OK<>(info);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IMAP");
    }
}
