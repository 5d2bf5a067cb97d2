/*
 * Runs a server-side message search and turns the page it finds into a SearchMessagesResult.
 * Params copies the fields of a MailboxSearch into GET params and keeps the search itself and the
 * account login. onPostExecuteRequest casts the command's params back to Params and parses the
 * messages array with MailThreadListParser. It then pairs the messages with the server's total and
 * the original search. The class extends the raw GetServerRequest type, so params and result are
 * untyped and the cast is needed.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailThreadListParser;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchMessagesResult;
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
 * Searches the account's messages: GET api/v1/messages/search with q (text), from, to, subject,
 * folder (absent for all folders), offset and limit. The body is {"total": n, "messages": [list
 * items as MailThreadListParser reads them]}; the result is OK with a SearchMessagesResult.
 */
@ParamNames(names = {"api", "v1", "messages", "search"})
@LogConfig(logLevel = Level.D, logTag = "MessagesSearchCommand")
public class MessagesSearchCommand extends GetServerRequest {

    // Snippet length handed to MailThreadListParser for every parsed item.
    private static final int SNIPPET_LENGTH = 100;

    public MessagesSearchCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // getParams is untyped here, so the cast relies on the constructor accepting only
            // Params.
            Params params = (Params) getParams();
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // The parser is built with the login kept in Params, so the items are tied to the
            // searching account.
            MailThreadListParser.ParseResult items = new MailThreadListParser(params.account, SNIPPET_LENGTH)
                    .parse(body.getJSONArray("messages"));
            // optInt gives 0 when total is absent, so such a reply reports a total of zero while
            // still carrying the parsed messages; a missing body or messages array throws instead.
            return new SearchMessagesResult(items.getMessages(), body.optInt("total"), params.search);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "q")
        private final String query;
        @Param(method = HttpMethod.GET, name = "from")
        private final String from;
        @Param(method = HttpMethod.GET, name = "to")
        private final String to;
        @Param(method = HttpMethod.GET, name = "subject")
        private final String subject;
        @Param(method = HttpMethod.GET, name = "folder")
        private final Long folder;
        @Param(method = HttpMethod.GET, name = "offset")
        private final int offset;
        @Param(method = HttpMethod.GET, name = "limit")
        private final int limit;
        private final MailboxSearch search;
        private final String account;

        /**
         * items is how many results the caller already holds; the server pages by offset alone.
         */
        public Params(MailboxContext mailboxContext, MailboxSearch search, int offset, int limit, int items) {
            // The login is read from the context twice: once for the base params and once kept as
            // account for the parser.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.search = search;
            this.account = MailboxUtils.getLogin(mailboxContext);
            this.query = search.getSearchText();
            this.from = search.getFrom();
            this.to = search.getTo();
            this.subject = search.getSubject();
            // The null check comes first because getId would fail on a missing folder; a null Long
            // is how the all-folders search is expressed.
            this.folder = search.getMailBoxFolder() == null ? null : search.getMailBoxFolder().getId();
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // query, from, to, subject and folder are all copied from search, so comparing search
            // covers them too.
            return offset == params.offset && limit == params.limit && search.equals(params.search);
        }

        @Override
        public int hashCode() {
            // Combines the same parts as equals; e.g. super 1, search 2, offset 3, limit 4 gives
            // (31 + 2) * 31 + 93 + 4 = 1120.
            return (31 * super.hashCode() + search.hashCode()) * 31 + offset * 31 + limit;
        }
    }
}
