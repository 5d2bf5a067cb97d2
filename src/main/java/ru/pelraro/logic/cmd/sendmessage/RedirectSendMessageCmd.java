/*
 * Redirects an existing message with a bounce request instead of the usual send, with no parameter
 * fetch or attachment steps. After success, DatabaseSendMessageCmd queues the forward-flag update
 * built here from the redirected message id and the account login.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.BounceMessageCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.TaggedValue;

public class RedirectSendMessageCmd extends DatabaseSendMessageCmd {

    public RedirectSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters,
                                  DelayResolver delayResolver) {
        super(context, mailboxContext, parameters, delayResolver);
    }

    @Override
    DatabaseCommand<TaggedValue<String>, MailMessage, String> createDatabaseCmd(SendMailParameters parameters) {
        // parameters must be a RedirectParams here, or the cast throws ClassCastException.
        TaggedValue<String> msgParams = buildRedirectParams((RedirectParams)parameters);
        return new ForwardSendMessageCmd.SetForwardFlag(context, msgParams);
    }

    @NonNull
    private TaggedValue<String> buildRedirectParams(RedirectParams params) {
        String msgId = params.getRedirectMsg();
        String account = getLogin();
        return new TaggedValue<>(msgId, account);
    }

    @Override
    protected void runSendFlow() {
        sendMessageNow();
    }

    @Override
    protected void sendMessageNow() {
        addCommand(new BounceMessageCommand(context, parameters));
    }
}
