/*
 * Handles attachments of type money. AttachMoneyParser.MetaMoneyParser builds the AttachMoney from
 * JSON, and this class adds the account and message of the MailMessageContent given to its
 * constructor. canParse selects sub-objects by their type field.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.utils.JsonUtils;

public class MoneyAttachParser extends JsonParser {

    private final MailMessageContent messageContent;
    private final AttachMoneyParser<AttachMoney> moneyParser;

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseMoney(object);
    }

    public MoneyAttachParser(MailMessageContent messageContent) {
        this.messageContent = messageContent;
        moneyParser = new AttachMoneyParser.MetaMoneyParser();
    }

    public AttachMoney parseMoney(final JSONObject object) throws JSONException {
        AttachMoney money = moneyParser.parse(object);
        money.setAccount(messageContent.getAccount());
        money.setMessageContent(messageContent);
        return money;
    }

    @Override
    protected boolean canParse(JSONObject subObject) {
        // A missing type counts as "attach", so only objects explicitly typed "money" are
        // accepted.
        return JsonUtils.get(subObject, "type", "attach").equals("money");
    }

}
