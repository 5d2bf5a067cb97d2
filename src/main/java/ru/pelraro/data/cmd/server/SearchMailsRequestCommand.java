/*
 * Sends a GET mail search request and turns the JSON reply into a SearchMessagesResult. The nested
 * Params holds the page, count, snippet limit and search criteria, annotated so the base request
 * code can build query parameters from them. After the request runs, onPostExecuteRequest passes
 * the response to parseSearchResult. That method reads the total count and the message rows at
 * fixed array positions and parses each row with MailMessageParser, using the login and snippet
 * limit from Params.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.data.cmd.server.parser.MailMessageParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SearchMessagesResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@Deprecated
@ParamNames(names = {"cgi-bin", "gosearch"})
@LogConfig(logLevel = Level.I, logTag = "SearchMailsRequestCommand")
public class SearchMailsRequestCommand extends GetServerRequest {

    private static final Log LOG = Log.getLog(SearchMailsRequestCommand.class);

    // Field initializers run after the superclass constructor returns. The cast assumes
    // getParams() returns this class's Params, or construction fails with ClassCastException.
    private final String login = ((Params) getParams()).getLogin();

    private final MailboxSearch search = ((Params) getParams()).getSearch();

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseSearchResult(response);
    }

    public SearchMailsRequestCommand(Context context, Params params) {
        this(context, params, null);
    }

    SearchMailsRequestCommand(Context context, Params params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    @NonNull
    protected SearchMessagesResult parseSearchResult(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // Expected shape: the body is an array whose element 2 is itself an array, holding the
            // match count at index 1 and the message rows at index 2. For example, [a, b, [x, 57,
            // [[...], [...]]]] gives count 57 and two parsed messages. A missing index or a wrong
            // element type throws JSONException.
            JSONArray jsonArrays = new JSONArray(response.getBodyAsString());

            JSONArray dataArray = jsonArrays.getJSONArray(2);
            // The count goes into the result separately from the list, so it need not equal the
            // number of rows parsed here.
            final int count = dataArray.getInt(1);
            JSONArray listArray = dataArray.getJSONArray(2);

            int length = listArray.length();

            final List<MailMessage> list = new ArrayList<MailMessage>(length);
            // The raw snippet limit is passed here, including 0, not the null query value.
            final MailMessageParser messagesParser = new MailMessageParser(login, ((Params) getParams()).mSnippetLimit);
            for (int i = 0; i < length; i++) {
                final JSONArray row = listArray.getJSONArray(i);
                final MailMessage message = messagesParser.parseMessage(row);
                list.add(message);
            }
            return new SearchMessagesResult(list, count, search);
        } catch (JSONException e) {
            LOG.e("whtf??", e);
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends BaseParams {
        @Param(method = HttpMethod.GET, name = "json")
        private static final String PARAM_VALUE_JSON = "Y";

        @Param(method = HttpMethod.GET, name = "mobile")
        private static final int PARAM_VALUE_MOBILE = 1;

        @Param(method = HttpMethod.GET, name = "count")
        private final Integer mCount;

        @Param(method = HttpMethod.GET, name = "page")
        private final Integer mPage;

        /**
         * The defaultValue names getSnippetLimitQueryValue, which maps a limit of 0 to null.
         */
        @Param(method = HttpMethod.GET, name = "snippet_limit", required = true, defaultValue = "getSnippetLimitQueryValue")
        private final Integer mSnippetLimit;

        @Param(method = HttpMethod.GET, type = Param.Type.COMPLEX_OBJECT)
        private final MailboxSearch mSearch;

        /**
         * The int arguments are autoboxed into Integer fields, so those fields are never null.
         * equals relies on this when it dereferences them, and hashCode relies on it when it
         * unboxes them.
         */
        public Params(int page, int count, int snippetLimit, MailboxSearch search, String login, Timestamp timestamp) {
            super(login, timestamp);
            mCount = count;
            mPage = page;
            mSnippetLimit = snippetLimit;
            mSearch = search;
        }

        public int getCount() {
            return mCount;
        }

        public int getPage() {
            return mPage;
        }

        public Integer getSnippetLimitQueryValue() {
            // A limit of 0 yields null and any other value passes through: 0 gives null, 200 gives
            // 200.
            return (mSnippetLimit == 0) ? null : mSnippetLimit;
        }

        public Integer getSnippetLimit() {
            return mSnippetLimit;
        }

        public MailboxSearch getSearch() {
            return mSearch;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Equality also requires the base class fields to match, besides the fields compared
            // below.
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            if (!mCount.equals(params.mCount)) {
                return false;
            }
            if (!mPage.equals(params.mPage)) {
                return false;
            }
            if (!mSnippetLimit.equals(params.mSnippetLimit)) {
                return false;
            }
            // The search criteria may be null, so they are compared null-safely, unlike the
            // Integer fields.
            if (mSearch != null ? !mSearch.equals(params.mSearch) : params.mSearch != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // The Integers are unboxed and combined with the usual 31 multiplier over the same
            // fields equals compares, so equal Params produce equal hashes.
            result = 31 * result + mCount;
            result = 31 * result + mPage;
            result = 31 * result + mSnippetLimit;
            result = 31 * result + (mSearch != null ? mSearch.hashCode() : 0);
            return result;
        }
    }
}
