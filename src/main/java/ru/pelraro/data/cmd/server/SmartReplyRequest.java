/*
 * Chains two steps inside a ServerCommandWrapper. The first is the wrapped LoadSmartReplies GET.
 * The second, only when that GET returns texts, is a SaveSmartReplyCommand that stores them under
 * the login and message id. onExecuteCommand tells the steps apart: by identity for the request
 * and by type for the save. Nothing is saved when the request fails or returns an empty list.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.SaveSmartReplyCommand;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the smart replies the server suggests for a message and stores them for the message's
 * notification. The result is the request's; a failed save makes it an ERROR.
 */
@LogConfig(logLevel = Level.D, logTag = "SmartReplyRequest")
public class SmartReplyRequest extends ServerCommandWrapper<GetServerRequest> {

    private final String messageId;
    /**
     * Kept so that every stored reply carries the account it belongs to.
     */
    private final String login;

    public SmartReplyRequest(Context context, MailboxContext mailboxContext, String messageId) {
        // The login and server API come from the mailbox context, both for the request params and
        // for the wrapper's authorization.
        super(context, mailboxContext, new LoadSmartReplies(context,
                new LoadSmartReplies.Params(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), messageId)));
        this.messageId = messageId;
        this.login = MailboxUtils.getLogin(mailboxContext);
    }

    public String getMessageId() {
        return messageId;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // super runs first, so the wrapper has already made the request's status the result before
        // the save is queued.
        if (cmd == getCommand() && ApiStatus.statusOK(result)) {
            List<SmartReply> replies = new ArrayList<>();
            // The data is the list built by LoadSmartReplies.onPostExecuteRequest. Each text
            // becomes one SmartReply, so three texts give three replies for the same message.
            for (String content : (List<String>) ((CommandStatus<?>) result).getData()) {
                replies.add(new SmartReply(login, messageId, content));
            }
            // An empty list queues no save, so the result stays the request's OK.
            if (!replies.isEmpty()) {
                addCommand(new SaveSmartReplyCommand(getAppContext(), replies));
            }
        } else if (cmd instanceof SaveSmartReplyCommand && !DatabaseCommand.isSuccess(result)) {
            // Replaces the request's OK. A successful save leaves the result as it was.
            setResult(new CommandStatus.ERROR<>());
        }
        return result;
    }

    /**
     * GET api/v1/messages/smartreplies?id=<message id>, answered with {"status": 200, "body":
     * ["reply text", ...]}; the result is OK with the texts.
     */
    @ParamNames(names = {"api", "v1", "messages", "smartreplies"})
    public static class LoadSmartReplies extends GetServerRequest {

        public LoadSmartReplies(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected MailAuthorizationApiType getAuthorizationApiType() {
            return MailAuthorizationApiType.TORNADO_MPOP;
        }

        @Override
        protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
            try {
                // getJSONArray throws when body is missing or is not an array, which ends in a
                // PostExecuteException. The texts are read with getString, in the server's order.
                JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
                List<String> replies = new ArrayList<>();
                for (int i = 0; i < body.length(); i++) {
                    replies.add(body.getString(i));
                }
                return replies;
            } catch (JSONException e) {
                throw new NetworkCommand.PostExecuteException(e);
            }
        }

        public static class Params extends ServerCommandEmailParams {
            /**
             * Sent as the id query parameter.
             */
            @Param(method = HttpMethod.GET, name = "id")
            private final String messageId;

            public Params(String login, Timestamp timestamp, String messageId) {
                super(login, timestamp);
                this.messageId = messageId;
            }

            /**
             * Two Params are equal when the base params and the message id both match; hashCode
             * mixes the same two parts.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                if (!super.equals(o)) return false;
                // messageId is dereferenced here, so it must not be null.
                return messageId.equals(((Params) o).messageId);
            }

            @Override
            public int hashCode() {
                return 31 * super.hashCode() + messageId.hashCode();
            }
        }
    }
}
