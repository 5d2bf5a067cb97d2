/*
 * Fetches the money attachment metadata of one letter and turns it into AttachMoney objects.
 * Params carries the message id and info id as GET query params, next to the login and timestamp.
 * onPostExecuteRequest reads the body array and hands each element to MetaMoneyParser, collecting
 * the results in server order in AttachesResult. Any JSON error becomes a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.parser.AttachMoneyParser;
import ru.pelraro.data.entities.AttachMoney;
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
 * Loads the money attachments of a letter with their current transaction state: GET
 * api/v1/messages/attaches/money?id=the letter's RFC 822 Message-ID&amp;info=info id, answered with
 * {"status": 200, "body": [{"id", "meta": {"phone", "card_type", "state", "expires", "currency",
 * "amount"}}, ...]}.
 */
@ParamNames(names = {"api", "v1", "messages", "attaches", "money"})
@LogConfig(logLevel = Level.D, logTag = "MessageAttachesRequest")
public class MessageAttachesRequestCommand extends GetServerRequest<MessageAttachesRequestCommand.Params, MessageAttachesRequestCommand.AttachesResult> {

    public MessageAttachesRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AttachesResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing or non-array "body" throws JSONException, so such a reply fails the
            // command rather than giving an empty list; an empty array gives an empty list.
            JSONArray body = new JSONObject(response.getBodyAsString()).getJSONArray("body");
            // One parser instance serves every element of the array.
            AttachMoneyParser.MetaMoneyParser parser = new AttachMoneyParser.MetaMoneyParser();
            // Sized to the array length because each element yields exactly one attachment.
            List<AttachMoney> attaches = new ArrayList<>(body.length());
            for (int i = 0; i < body.length(); i++) {
                attaches.add(parser.parseMetaMoney(body.getJSONObject(i)));
            }
            return new AttachesResult(attaches);
        } catch (JSONException e) {
            // Wrapping keeps JSON failures inside the command's own error path instead of escaping
            // as an unchecked failure.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;
        @Param(method = HttpMethod.GET, name = "info")
        private final String infoId;

        public Params(String messageId, String infoId, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.messageId = messageId;
            this.infoId = infoId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // String.valueOf turns a null id into the text "null", so two null ids compare equal
            // without a null check.
            return super.equals(o) && String.valueOf(messageId).equals(String.valueOf(that.messageId))
                    && String.valueOf(infoId).equals(String.valueOf(that.infoId));
        }

        @Override
        public int hashCode() {
            // Uses the same String.valueOf mapping as equals, so equal params hash alike; with
            // both ids null, "null".hashCode() is folded in twice after super.hashCode().
            return 31 * (31 * super.hashCode() + String.valueOf(messageId).hashCode()) + String.valueOf(infoId).hashCode();
        }
    }

    public static class AttachesResult {
        /**
         * Holds the list exactly as the parser loop filled it, in server order.
         */
        private final List<AttachMoney> moneyAttaches;

        public AttachesResult(List<AttachMoney> moneyAttaches) {
            this.moneyAttaches = moneyAttaches;
        }

        public List<AttachMoney> getMoneyAttaches() {
            return moneyAttaches;
        }
    }
}
