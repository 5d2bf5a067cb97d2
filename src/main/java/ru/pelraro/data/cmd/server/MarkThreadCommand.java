/*
 * Turns the local read and flag changes of mail threads into one server request. Params.Builder
 * reads each thread's local-changes bitmask and adds one mark operation per changed bit under the
 * thread id. build then takes the login and server timestamp from the mailbox context to make
 * Params. MarkThreadCommand posts those Params and returns an empty MailCommandResult, whatever
 * the body holds.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the local read and flag changes of threads: POST api/v1/m/threads/marks with the marks of
 * MarkCommandBaseParams over thread ids. Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "m", "threads", "marks"})
@LogConfig(logLevel = Level.I, logTag = "MarkThreadCommand")
public class MarkThreadCommand extends PostServerRequest<MarkThreadCommand.Params, MailCommandResult> {

    public MarkThreadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed, so the result carries no data; callers learn only that the
        // request reached this step.
        return new MailCommandResult();
    }

    public static class Params extends MarkCommandBaseParams<String> {

        /**
         * operations maps each mark to the list of thread ids it applies to; thread ids are
         * strings, hence the String type argument.
         */
        public Params(Map<MarkOperation, List<String>> operations, String login, Timestamp timestamp) {
            super(operations, login, timestamp);
        }

        public static class Builder extends MarkCommandBaseParams.ParamsBuilder<String> {

            /**
             * Bit 0 of the thread's local changes sends its unread state, bit 1 its flag.
             */
            public Builder addThread(MailThreadRepresentation thread) {
                // The stored int is wrapped in a Bitmask so its flag checks can be used; a thread
                // with no local changes (mask 0) adds nothing.
                Bitmask localChanges = new Bitmask.Builder(thread.getLocalChangesBitmask()).build();
                String id = thread.getMailThread().getId();
                if (localChanges.hasFlagZero()) {
                    // The thread's current state is sent, not a toggle: an unread thread with bit
                    // 0 set gives UNREAD_SET, a read one UNREAD_UNSET. With mask 3 the same id
                    // goes into two operations.
                    addOperation(thread.isUnread() ? MarkOperation.UNREAD_SET : MarkOperation.UNREAD_UNSET, id);
                }
                if (localChanges.hasFlagOne()) {
                    addOperation(thread.isFlagged() ? MarkOperation.FLAG_SET : MarkOperation.FLAG_UNSET, id);
                }
                // Returns the same builder, so threads can be added in a chain before build.
                return this;
            }

            public Params build(MailboxContext mailboxContext) {
                // getOperations holds every thread added so far, so build may follow any number of
                // addThread calls, including none.
                return new Params(getOperations(), MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            }
        }
    }
}
