/*
 * Runs on the "IMAP" executor and reads everything synchronously inside onExecute. It takes the
 * password from ImapAccountManager for an Account built from the login, then the first entry of
 * each endpoint list. Only a missing password or a missing IMAP endpoint stops it; a missing SMTP
 * endpoint is passed to the builder as null.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Puts together the credentials of an IMAP account: its login, the password kept by the account
 * manager and the first IMAP and SMTP endpoints of its provider. The result is OK with the
 * ImapCredentials, or ERROR when the password or an endpoint is missing.
 */
@LogConfig(logLevel = Level.D, logTag = "ResolveCredentialsCommand")
public class ResolveCredentialsCommand extends Command<String, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(ResolveCredentialsCommand.class);

    private final ImapAccountManager accountManager;
    private final ProviderInfo providerInfo;

    public ResolveCredentialsCommand(String login, ImapAccountManager accountManager, ProviderInfo providerInfo) {
        super(login);
        this.accountManager = accountManager;
        this.providerInfo = providerInfo;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        String password = accountManager.getAuthToken(new Account(getParams(), "com.my.mail"), false);
        Endpoint incoming = first(providerInfo.getImapEndpoints());
        Endpoint outgoing = first(providerInfo.getSmtpEndpoints());
        // An empty string counts as no password, the same as null.
        if (TextUtils.isEmpty(password) || incoming == null) {
            LOG.w("Unable to resolve credentials for " + getParams());
            return new CommandStatus.ERROR<>();
        }
        return new CommandStatus.OK<>(ImapCredentials.builder()
                .setLogin(getParams())
                .setPassword(password)
                .setIncomingEndpoint(incoming)
                .setOutgoingEndpoint(outgoing)
                .build());
    }

    private static Endpoint first(List<Endpoint> endpoints) {
        // A null list and an empty list both give null; when there are several entries, only the
        // first is used.
        return endpoints == null || endpoints.isEmpty() ? null : endpoints.get(0);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // This is the same named executor that SelectImapProviderCmd uses.
        return context.getExecutor("IMAP");
    }
}
