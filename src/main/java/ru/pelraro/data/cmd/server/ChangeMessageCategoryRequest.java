/*
 * Sets or removes one letter's category, optionally with a sender filter, and returns an empty
 * MailCommandResult on success. Params turn the two booleans into the strings true and false for
 * the POST fields. A custom delegate extends TornadoStatusDelegate so that one specific 400 reply
 * is recognized before the default handling runs.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Changes the category of a letter on the server: POST api/v1/messages/category with id (the
 * letter), category (its name), filter (true to also file the sender's later letters there) and
 * drop (true to take the category off). Only the reply status is read; a 400 reply with body
 * "not_exist" is MESSAGE_NOT_EXIST.
 */
@ParamNames(names = {"api", "v1", "messages", "category"})
@LogConfig(logLevel = Level.D, logTag = "ChangeMessageCategoryRequest")
public class ChangeMessageCategoryRequest extends PostServerRequest<ChangeMessageCategoryRequest.Params, MailCommandResult> {

    public ChangeMessageCategoryRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The reply body is not parsed; reaching this hook is the success case.
        return new MailCommandResult();
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        // A new anonymous delegate is built on each call, and it overrides only the bad request
        // branch.
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // optString gives an empty string when body is absent, so only the exact text
                // not_exist maps to MESSAGE_NOT_EXIST. For example, body "not_exist" gives
                // MESSAGE_NOT_EXIST, while body "bad_category" falls through.
                if ("not_exist".equals(response.optString("body"))) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST<>();
                }
                // Every other 400 body gets whatever status TornadoStatusDelegate chooses.
                return super.onBadRequest(response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final String mailId;
        @Param(method = HttpMethod.POST, name = "category")
        private final String category;
        @Param(method = HttpMethod.POST, name = "filter")
        private final String filter;
        @Param(method = HttpMethod.POST, name = "drop")
        private final String drop;

        public Params(MailboxContext mailboxContext, boolean addFilter, String category, boolean dropCategory, String mailId) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.mailId = mailId;
            this.category = category;
            // Booleans are sent as text: addFilter true gives filter=true and false gives
            // filter=false, and drop is built the same way.
            this.filter = String.valueOf(addFilter);
            this.drop = String.valueOf(dropCategory);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // A null id or category compares through String.valueOf without a
            // NullPointerException; filter and drop are never null because String.valueOf of a
            // boolean is never null.
            return super.equals(o) && String.valueOf(mailId).equals(String.valueOf(that.mailId))
                    && String.valueOf(category).equals(String.valueOf(that.category))
                    && filter.equals(that.filter) && drop.equals(that.drop);
        }

        @Override
        public int hashCode() {
            int result = 31 * super.hashCode() + String.valueOf(mailId).hashCode();
            result = 31 * result + String.valueOf(category).hashCode();
            // Folds the fields in the order equals checks them, multiplying by 31 at each step.
            return 31 * (31 * result + filter.hashCode()) + drop.hashCode();
        }
    }
}
