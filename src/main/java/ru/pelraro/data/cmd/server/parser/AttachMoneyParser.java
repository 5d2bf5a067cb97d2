/*
 * Two parsers turn a server JSON object into an AttachMoney. MetaMoneyParser reads the id at the
 * top level and every other field from a nested "meta" object, and defaults currency to "RUB".
 * CardMoneyParser reads flat keys under different names and defaults transactionState to
 * "pending". Each getString or getLong call throws JSONException when its key is absent. The
 * optString fields fall back to an empty string or to the given default.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachMoney;

public interface AttachMoneyParser<T> {
    T parse(JSONObject json) throws JSONException;

    final class MetaMoneyParser implements AttachMoneyParser<AttachMoney> {
        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseMetaMoney(json);
        }

        public AttachMoney parseMetaMoney(JSONObject json) throws JSONException {
            AttachMoney money = new AttachMoney();
            money.setTransactionId(json.getString("id"));

            JSONObject meta = json.getJSONObject("meta");
            money.setPhone(meta.optString("phone"));
            money.setCardType(meta.getString("card_type"));
            money.setTransactionState(meta.getString("state"));
            money.setExpires(meta.getLong("expires"));
            money.setCurrency(meta.optString("currency", "RUB"));
            money.setAmount(meta.getString("amount"));

            // Only the meta form sets a state here; parseCardMoney leaves state at whatever
            // AttachMoney starts with.
            money.setState(AttachMoney.State.SENT);
            return money;
        }
    }

    final class CardMoneyParser implements AttachMoneyParser<AttachMoney> {
        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseCardMoney(json);
        }

        public AttachMoney parseCardMoney(JSONObject json) throws JSONException {
            AttachMoney money = new AttachMoney();
            money.setTransactionId(json.getString("transactionId"));
            money.setPhone(json.optString("phone"));
            money.setCardType(json.getString("typeCard"));
            money.setExpires(json.getLong("expires"));
            money.setTransactionState(json.optString("transactionState", "pending"));
            money.setCurrency(json.getString("currency"));
            money.setAmount(json.getString("amount"));
            return money;
        }
    }
}
