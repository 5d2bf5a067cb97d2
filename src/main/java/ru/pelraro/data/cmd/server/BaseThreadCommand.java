/*
 * Fixes the result type of its subclasses to MailCommandResult and leaves the params type open to
 * any ThreadPostBaseParams.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.PostServerRequest;

/**
 * Base of the Tornado thread operations (remove, spam, unspam): posts the params' threads to the
 * subclass's path and reads nothing but the reply status.
 */
public abstract class BaseThreadCommand<P extends ThreadPostBaseParams> extends PostServerRequest<P, MailCommandResult> {

    public BaseThreadCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * Builds a fresh, empty result without opening the response body.
     */
    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }
}
