/*
 * Resolves IMAP credentials for one login in two queued steps. The first selects provider info,
 * and only when that succeeds is a credentials-resolving command queued and fed the returned info.
 * The group's result is either the provider step's failure or the credentials step's event.
 */
package ru.pelraro.data.cmd.imap;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.CommandWithCallbacks;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class ImapCredentialsChainCommand extends CommandWithCallbacks {
    private final String login;
    private final ImapAccountManager provider;

    public ImapCredentialsChainCommand(String login, ImapAccountManager provider) {
        this.login = login;
        this.provider = provider;
        addCommand(new SelectImapProviderCmd(provider, this.login));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T event = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectImapProviderCmd) {
            if ((event instanceof CommandStatus.OK<?>)) {
                ImapProviderInfo info = ((CommandStatus.OK<ImapProviderInfo>) event).getData();
                // Queued after the provider step finishes, so it receives the info that step
                // produced.
                addCommand(new ResolveCredentialsCommand(login,
                        provider, info));
            } else {
                // A non-OK provider event ends the chain with that event, and no credentials step
                // is added.
                setResult(event);
            }
        } else if (command instanceof ResolveCredentialsCommand) {
            // The credentials step's event becomes the final result, whether it is OK or not.
            setResult(event);
        }
        return event;
    }
}
