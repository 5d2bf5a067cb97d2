/*
 * Posts the page and the account's cookies under TORNADO_MPOP authorization and returns the cookie
 * strings the server sends back. The constructor builds the Params itself from the mailbox
 * context, page and MailCookie list. Params serialize the cookies once into a JSON array of cookie
 * strings, and onPostExecuteRequest copies the body array into a Result in the server's order.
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
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCookie;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Trades the account's cookies for the ones that are safe to hand to a web page: POST
 * api/v1/user/cookies/sanitize with page (the page to open) and cookies (JSON array of cookie
 * strings), answered with {"status": 200, "body": ["Set-Cookie value", ...]}; the result is OK
 * with those values.
 */
@ParamNames(names = {"api", "v1", "user", "cookies", "sanitize"})
@LogConfig(logLevel = Level.D, logTag = "GetSanitizedCookiesCommand")
public class GetSanitizedCookiesCommand extends PostServerRequest<GetSanitizedCookiesCommand.Params, GetSanitizedCookiesCommand.Result> {

    public GetSanitizedCookiesCommand(Context context, MailboxContext mailboxContext, String page, List<MailCookie> cookies) {
        // Callers pass the raw values; the Params object is made here, so the cookie serialization
        // runs when the command is constructed.
        super(context, new Params(mailboxContext, page, cookies));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body array fails with JSONException, which turns into a
            // PostExecuteException; an empty array gives an empty Result list.
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            List<String> cookies = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                cookies.add(body.getString(i));
            }
            return new Result(cookies);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "page")
        private final String page;
        @Param(method = HttpMethod.POST, name = "cookies")
        private final String cookies;

        public Params(MailboxContext mailboxContext, String page, List<MailCookie> cookies) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.page = page;
            JSONArray json = new JSONArray();
            for (MailCookie cookie : cookies) {
                // Each cookie becomes its toCookieString form; e.g. two cookies become a
                // two-element array string, and no cookies give [].
                json.put(cookie.toCookieString());
            }
            this.cookies = json.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Equality compares the serialized string, so the same cookies in another order make
            // different params; page must not be null.
            return page.equals(params.page) && cookies.equals(params.cookies);
        }

        @Override
        public int hashCode() {
            // Combines the base, page and cookies hashes in the same order that equals checks
            // them.
            return 31 * (31 * super.hashCode() + page.hashCode()) + cookies.hashCode();
        }
    }

    public static class Result {
        /**
         * Set-Cookie values as the server sent them, in reply order.
         */
        private final List<String> cookies;

        public Result(List<String> cookies) {
            this.cookies = cookies;
        }

        public List<String> getCookies() {
            return cookies;
        }
    }
}
