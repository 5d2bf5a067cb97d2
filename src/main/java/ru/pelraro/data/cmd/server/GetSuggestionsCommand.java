/*
 * Asks the server for search-word suggestions for the text the user typed and turns the reply into
 * ListItem rows. The typed text travels in Params as the q query parameter. onPostExecuteRequest
 * reads the reply's body array and builds one ListItem per entry, in server order, with its word
 * and frequency.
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
import ru.pelraro.ui.fragments.mailbox.ListItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Suggests search words for what the user has typed: GET api/v1/messages/search/suggest with q.
 * The body is [{"word", "freq"}, ...], the words as the legacy suggest gives them.
 */
@ParamNames(names = {"api", "v1", "messages", "search", "suggest"})
@LogConfig(logLevel = Level.D, logTag = "GetSuggestionsCommand")
public class GetSuggestionsCommand extends GetServerRequest {

    public GetSuggestionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ItemListHolder onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The reply must be an object with a "body" array. If either is missing, JSONException
            // is thrown and the catch below reports it as a PostExecuteException.
            JSONArray array = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            // Sized to the array length, since every entry becomes exactly one item.
            List<ListItem> items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject word = array.getJSONObject(i);
                ListItem listItem = new ListItem();
                // getString and getInt throw when "word" or "freq" is absent, so one bad entry
                // fails the whole reply rather than being skipped.
                listItem.setWord(word.getString("word"));
                listItem.setFrequency(word.getInt("freq"));
                items.add(listItem);
            }
            return new ItemListHolder(items);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "q")
        private final String query;

        public Params(MailboxContext mailboxContext, String query) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.query = query;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Two Params differ when their query text differs, on top of whatever the base params
            // compare, so different typed text counts as a different request.
            return query.equals(((Params) o).query);
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination of the base hash and the query hash, which
            // keeps it consistent with equals.
            return 31 * super.hashCode() + query.hashCode();
        }
    }
}
