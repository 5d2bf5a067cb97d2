/*
 * Wraps one TornadoSendRequest in a composite authorized command, so the redirect runs with the
 * account's authorization and is Cancelable like a send. The constructor queues the request, and
 * onExecuteCommand copies that request's result to the composite.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Redirects a received letter to new recipients: a send (api/v1/messages/send) carrying only to
 * and redirect. The result is the request's.
 */
public class TornadoRedirectCommand extends AuthorizedCommandImpl implements Cancelable {

    private final Command<?, ?> request;

    public TornadoRedirectCommand(Context context, MailboxContext mailboxContext, TornadoSendEditableParams params) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // The params must be a TornadoSendParams, or this cast throws ClassCastException.
        request = new TornadoSendRequest(context, (TornadoSendParams) params);
        addCommand(request);
    }

    /**
     * A redirect uploads no attachments: the id of none, as the sends tell theirs (TornadoSendCommand).
     */
    @Override
    public long getId() {
        return 0;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Only the queued request's result is kept, matched by identity; results of any other
        // command run by the parent pass through untouched.
        if (command == request) {
            setResult(result);
        }
        return result;
    }
}
