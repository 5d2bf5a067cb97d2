/*
 * Sends a POST that applies mark operations, each a MarkOperation mapped to a list of message ids,
 * and authorizes it as tornado mpop. The Builder turns a message's local-changes bitmask into
 * operations: flag zero sends the message's current unread state and flag one sends its current
 * flagged state. The response body is not read, and a successful request always yields an empty
 * MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "messages", "marks"})
@LogConfig(logLevel = Level.I, logTag = "MarkMessageCommand")
public class MarkMessageCommand extends PostServerRequest {

    private static final Log log = Log.getLog(MarkMessageCommand.class);

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseResponse(response);
    }

    public MarkMessageCommand(Context context, final Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // The body is never read, so any response reaching this point produces an empty result.
    protected MailCommandResult parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends MarkCommandBaseParams<String> {

        public Params(Map<MarkOperation, List<String>> operations, String login, Timestamp timestamp) {
            super(operations, login, timestamp);
        }

        public static Builder getBuilder() {
            return new Builder();
        }

        /**
         * Turns on the base class's email-append behaviour for this command.
         */
        @Override
        protected boolean needAppendEmail() {
            return true;
        }

        public static class Builder extends MarkCommandBaseParams.ParamsBuilder<String> {

            /**
             * Sends the message's current state rather than a toggle. For example, with both flags
             * set on a message that has been read and is flagged, it adds UNREAD_UNSET and
             * FLAG_SET for its id; with neither flag set, it adds nothing.
             */
            public void applyLocalChanges(MailMessage mailMessage) {
                Bitmask localChanges = new Bitmask.Builder(mailMessage.getLocalChangesBitmask()).build();
                if (localChanges.hasFlagZero()) {
                    if (mailMessage.isUnread()) {
                        addOperation(MarkOperation.UNREAD_SET, mailMessage.getId());
                    } else {
                        addOperation(MarkOperation.UNREAD_UNSET, mailMessage.getId());
                    }
                }

                if (localChanges.hasFlagOne()) {
                    if (mailMessage.isFlagged()) {
                        addOperation(MarkOperation.FLAG_SET, mailMessage.getId());
                    } else {
                        addOperation(MarkOperation.FLAG_UNSET, mailMessage.getId());
                    }
                }
            }
        }
    }
}
