/*
 * Posts a changed filter to the server and reads back its id. Params reuse AddFilterCommand.Params
 * for the filter's fields and add the id of the filter being edited. The result type is
 * AddFilterCommand.Result, so an edit and an add answer the same way.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Changes a mail filter on the server: POST api/v1/filters/edit with id (the filter's id) and the
 * fields of an add (from, folder, read, apply_to). The reply's body holds the filter's id, as for
 * an add.
 */
@ParamNames(names = {"api", "v1", "filters", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UpdateFilterCommand")
public class UpdateFilterCommand extends PostServerRequest<UpdateFilterCommand.Params, AddFilterCommand.Result> {

    public UpdateFilterCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AddFilterCommand.Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The id is read from the nested "body" object; a reply without "body" or without "id"
            // throws JSONException, which is rethrown as PostExecuteException.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            return new AddFilterCommand.Result(body.getString("id"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends AddFilterCommand.Params {
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;

        /**
         * The login and server API come from the mailbox context, and the filter fields go through
         * the add params; filterId is only stored.
         */
        public Params(MailboxContext mailboxContext, FilterParameters filter, String filterId) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), filter);
            this.id = filterId;
        }

        @Override
        public boolean equals(Object o) {
            // Ids are compared through String.valueOf, so two null ids are equal, both being
            // "null".
            return super.equals(o) && String.valueOf(id).equals(String.valueOf(((Params) o).id));
        }

        @Override
        public int hashCode() {
            // String.valueOf keeps a null id from throwing here and matches equals, which treats
            // null ids as equal.
            return 31 * super.hashCode() + String.valueOf(id).hashCode();
        }
    }
}
