/*
 * Asks the server how many messages came from a list of senders and returns that number. Params
 * encode the senders as one JSON array string and the unread flag as 1 or 0, and both go out as
 * GET fields. accountId is not sent and takes part only in equality and hashing.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Counts the account's messages from the given senders: GET api/v1/messages/count with
 * from=JSON [addresses] and unread (1 to count unread ones only), answered with
 * {"status": 200, "body": {"count": N}}. The result is the count as an Integer.
 */
@ParamNames(names = {"api", "v1", "messages", "count"})
@LogConfig(logLevel = Level.D, logTag = "CountAllRequestCmd")
public class CountAllRequestCmd extends GetServerRequest<CountAllRequestCmd.Params, Integer> {

    public CountAllRequestCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Integer onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // getInt throws JSONException when count is missing or not numeric, and the catch
            // rewraps it; there is no default.
            return body.getInt("count");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "from")
        private final String from;
        @Param(method = HttpMethod.GET, name = "unread")
        private final String unread;
        /**
         * Not sent; the account the senders were read for.
         */
        private final long accountId;

        public Params(long accountId, List<String> emails, boolean unreadOnly, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.accountId = accountId;
            // An empty list gives the text []; a@x and b@y give ["a@x","b@y"] in list order, so
            // reordering the list changes the param.
            this.from = new JSONArray(emails).toString();
            // true becomes "1" and false becomes "0".
            this.unread = unreadOnly ? "1" : "0";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            // from and unread are never null because the constructor builds both; including
            // accountId keeps the same senders for two accounts distinct.
            return accountId == that.accountId && from.equals(that.from) && unread.equals(that.unread);
        }

        @Override
        public int hashCode() {
            int result = 31 * super.hashCode() + from.hashCode();
            result = 31 * result + unread.hashCode();
            // Folds the long into an int by xoring its two halves; for example, accountId
            // 4294967296 contributes 1.
            return 31 * result + (int) (accountId ^ (accountId >>> 32));
        }
    }
}
