/*
 * Shared base of the Tornado message-moving requests: the params carry the mailbox and the message
 * ids from BaseMoveMessageRequest.Params, and the reply body is ignored.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;

/**
 * Base of the Tornado requests that post message ids ("id", repeated) to a messages path and read
 * nothing but the reply status; subclasses pick the path.
 */
public abstract class TornadoBaseMoveMessage<P extends TornadoBaseMoveMessage.Params> extends BaseMoveMessageRequest<P> {

    public TornadoBaseMoveMessage(Context context, P params) {
        super(context, params);
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed: every reply handed here yields a new, empty MailCommandResult.
        return new MailCommandResult();
    }

    /**
     * Adds nothing to the parent's params; subclasses bound their type parameter by it.
     */
    public static class Params extends BaseMoveMessageRequest.Params {
        public Params(MailboxContext context, String[] idsToMove) {
            super(context, idsToMove);
        }
    }
}
