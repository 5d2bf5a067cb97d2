/*
 * Builds a filter-creation request from a FilterParameters, sends it as form fields through the
 * PostServerRequest base with TORNADO_MPOP authorization, and turns the reply into a Result that
 * carries the server's filter id. Params turns every filter setting into a string when it is
 * built, so the request fields never change after that. The delegate from getCustomDelegate
 * changes only how one kind of 400 reply is mapped and leaves every other status to
 * TornadoStatusDelegate.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Adds a mail filter on the server: POST api/v1/filters/add with from (a JSON array of sender
 * addresses), folder (the folder letters move to), read (true to mark them read) and apply_to (a
 * JSON array of the folder ids the filter also runs on now). The reply's body holds the new
 * filter's id ({"id": ...}); a 400 reply with body "over_limit" is an ERROR with "over_limit".
 */
@ParamNames(names = {"api", "v1", "filters", "add"})
@LogConfig(logLevel = Level.D, logTag = "AddFilterCommand")
public class AddFilterCommand extends PostServerRequest<AddFilterCommand.Params, AddFilterCommand.Result> {

    public AddFilterCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // Reads the reply's "body" object and takes its "id". org.json's getString also turns a
    // numeric id into its text, so {"body": {"id": 17}} gives the id "17". A missing body or id
    // raises JSONException, which is rethrown as PostExecuteException.
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            return new Result(body.getString("id"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // optString yields an empty string when the 400 reply has no "body", so only a
                // body whose exact text is over_limit is mapped here; any other bad request keeps
                // the base delegate's handling.
                if ("over_limit".equals(response.optString("body"))) {
                    return new CommandStatus.ERROR<>("over_limit");
                }
                return super.onBadRequest(response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "from")
        private final String from;
        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;
        @Param(method = HttpMethod.POST, name = "read")
        private final String read;
        @Param(method = HttpMethod.POST, name = "apply_to")
        private final String applyTo;

        /**
         * Every field is fixed here as text: froms becomes a JSON array string, the folder id its
         * decimal form (7 gives "7"), and the read flag "true" or "false". applyTo alone stays
         * null, when getApplyToFolders is null, which is why equals and hashCode pass it through
         * String.valueOf.
         */
        public Params(String login, Timestamp timestamp, FilterParameters filter) {
            super(login, timestamp);
            this.from = new JSONArray(filter.getFroms()).toString();
            this.folder = String.valueOf(filter.getMoveFolderId());
            this.read = String.valueOf(filter.isMarkAsRead());
            this.applyTo = filter.getApplyToFolders() == null ? null : new JSONArray(filter.getApplyToFolders()).toString();
        }

        /**
         * Compares the base params through super, then the four sent fields. The constructor never
         * leaves from, folder or read null, while a null applyTo is compared as the text "null".
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            return from.equals(that.from) && folder.equals(that.folder) && read.equals(that.read)
                    && String.valueOf(applyTo).equals(String.valueOf(that.applyTo));
        }

        /**
         * Mixes the same fields that equals compares, with the same String.valueOf treatment of
         * applyTo, so equal Params hash alike.
         */
        @Override
        public int hashCode() {
            int result = 31 * super.hashCode() + from.hashCode();
            result = 31 * result + folder.hashCode();
            return 31 * (31 * result + read.hashCode()) + String.valueOf(applyTo).hashCode();
        }
    }

    /**
     * The id the server gave the filter.
     */
    public static class Result {
        private final String filterId;

        public Result(String filterId) {
            this.filterId = filterId;
        }

        public String getFilterId() {
            return filterId;
        }
    }
}
