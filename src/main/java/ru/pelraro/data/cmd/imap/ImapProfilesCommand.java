/*
 * Resolves IMAP providers for a list of profiles in one batch, then registers the resolved ones as
 * device accounts. Construction queues one provider lookup per profile with the HTTP transport
 * type, each with an account manager built from that profile's type and password. As lookups
 * finish, logins whose provider was found with credentials are collected. When the batch ends,
 * each collected login is added through the default account manager.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.utils.Locator;

public class ImapProfilesCommand extends MailboxCommand {

    private final Context context;
    private final List<String> accountCommands = new ArrayList<>();

    public ImapProfilesCommand(Context context, List<MailboxProfile> profiles) {
        this.context = context;
        addProfileCommands(profiles);
    }

    private void addProfileCommands(List<MailboxProfile> profiles) {
        ConfigurationProvider configurationProvider = Locator.from(context.getApplicationContext()).locate(ConfigurationProvider.class);
        for (MailboxProfile profile : profiles) {
            // Profiles with any other transport type get no lookup and are never added.
            if (profile.getTransportType() == MailboxProfile.TransportType.HTTP) {
                ImapAccountManager accountManager = ImapAccountManagerFactory.create(context, configurationProvider, profile.getType(), profile.getPassword());
                addCommand(new SelectImapProviderCmd(accountManager, profile.getLogin()));
            }
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        final T result = super.onExecuteCommand(command, context);
        // Lookups that finish after cancellation are skipped, so their logins are not registered.
        if (command instanceof SelectImapProviderCmd && result instanceof CommandStatus.OK && !isCancelled()) {
            //noinspection unchecked
            ImapProviderInfo providerInfo = ((CommandStatus<ImapProviderInfo>) result).getData();
            if (providerInfo.hasProvider() && !providerInfo.isCredentialsNotFound()) {
                // The lookup command's params are the login it was built with.
                String login = ((SelectImapProviderCmd) command).getParams();
                accountCommands.add(login);
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // The parent's completion runs first. The list keeps duplicates, so a login collected
        // twice is added twice.
        super.onExecutionComplete();
        ImapAccountManager accountManager = ImapAccountManagerFactory.createDefault(context);
        for (String login : accountCommands) {
            Account account = new Account(login, "com.my.mail");
            accountManager.addAccount(account);
        }
    }
}
