/*
 * Wraps the mailbox and a query into Params and sends them as a GET with TORNADO_MPOP
 * authorization. The reply's body array is copied into a list of names, kept in the server's
 * order. Params equality covers the inherited fields and the query.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Finds the names of the account's folders that match a query: GET
 * api/v1/folders/search?query=..., answered with {"status": 200, "body": ["name", ...]}.
 */
@ParamNames(names = {"api", "v1", "folders", "search"})
@LogConfig(logLevel = Level.D, logTag = "SearchFolderNamesCommand")
public class SearchFolderNamesCommand extends GetServerRequest<SearchFolderNamesCommand.Params, List<String>> {

    public SearchFolderNamesCommand(Context context, MailboxContext mailboxContext, String query) {
        // Params are built here, so callers pass only the mailbox and the query text.
        super(context, new Params(mailboxContext, query));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<String> onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The body must be an array; an object or a missing key throws JSONException.
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            // Sized to the array; an empty array gives an empty list.
            List<String> names = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                names.add(body.getString(i));
            }
            return names;
        } catch (JSONException e) {
            // Any parse failure becomes a PostExecuteException.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "query")
        private final String query;

        public Params(MailboxContext mailboxContext, String query) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.query = query;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // String.valueOf keeps the query comparison null-safe.
            return super.equals(o) && String.valueOf(query).equals(String.valueOf(((Params) o).query));
        }

        @Override
        public int hashCode() {
            // Folds the query into the inherited hash, matching the fields that equals compares.
            return 31 * super.hashCode() + String.valueOf(query).hashCode();
        }
    }
}
