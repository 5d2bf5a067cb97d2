package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Resolves credentials for the account login and adopts the chain's result as its own.
 */
class ImapProviderAuthCommand extends AuthorizedCommandImpl {
    protected ImapProviderAuthCommand(Context context, MailboxContext account, ImapAccountManager accounts) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        addCommand(new ImapCredentialsChainCommand(account.getProfile().getLogin(), accounts));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T event = super.onExecuteCommand(command, commandContext);
        if (command instanceof ImapCredentialsChainCommand) {
            // The chain's result, success or error, becomes this command's result.
            setResult(command.getResult());
        }
        return event;
    }
}
