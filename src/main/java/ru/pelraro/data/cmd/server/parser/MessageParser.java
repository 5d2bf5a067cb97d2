/*
 * Builds a MailMessage from one list item for a fixed account. It uses inherited truncate, flag
 * and correspondent helpers, and a MailItemTransactionCategoryParser for the category. The id is
 * required; every other field has a fallback.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;

/**
 * Reads one message object of a Tornado list reply:
 * {"id", "subject", "snippet", "date" (seconds), "folder", "priority", "flags":{...},
 * "correspondents":{"from":[...], "to":[...]}, "snooze_date" (seconds), "transaction_category"}.
 * Subject and snippet are cut to the parser's limits; a message without a date gets the current
 * time.
 */
public class MessageParser extends AbstractMailParser<JSONObject> {

    private final String accountName;
    private final MailItemTransactionCategoryParser categoryParser = new MailItemTransactionCategoryParser();

    public MessageParser(String accountName, int maxLength) {
        super(maxLength);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(JSONObject item) throws JSONException {
        MailMessage message = new MailMessage();
        // Read through the overridable getMessageKey, which here takes the required id string.
        message.setId(getMessageKey(item));
        message.setAccountName(accountName);
        message.setSubject(truncateToHalf(item.optString("subject", "")));
        message.setSnippet(truncateToLimit(item.optString("snippet", "")));
        long seconds = item.optLong("date", System.currentTimeMillis() / 1000);
        message.setDate(new Date(seconds * 1000));
        // folderId is set only when present, so a message without a folder keeps the entity's
        // default.
        if (item.has("folder")) {
            message.setFolderId(item.getLong("folder"));
        }
        // When priority is absent, -1 is passed to the priority parser unchanged.
        message.setPriority(new MailPriority.PriorityParser().fromHeaderValue(item.optInt("priority", -1)));
        parseFlags(item, message);
        parseCorrespondents(item, message);
        // A missing snooze_date gives 0; 60 becomes 60000 ms.
        message.setSnoozeDate(item.optLong("snooze_date") * 1000);
        message.setTransactionCategory(categoryParser.parseCategory(item));
        return message;
    }

    protected String getMessageKey(JSONObject item) throws JSONException {
        return item.getString("id");
    }
}
