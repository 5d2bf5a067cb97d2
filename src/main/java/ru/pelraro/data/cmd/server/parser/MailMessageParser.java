/*
 * Converts a message row that arrives as a positional JSON array into a MailMessage, reading each
 * field by fixed index. The indexes are: 0 id, 1 unread, 2 priority, 3 replied, 4 forwarded, 6
 * attachments, 7 sender, 9 subject, 10 timestamp, 15 flagged, 16 folder, 21 recipients and 28
 * snippet. Each read passes a default to JsonUtils.get. Metadata holding the ids and any read
 * error at index 0 is attached, and every message carries the account name given to the
 * constructor.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.utils.AddressUtils;
import ru.pelraro.utils.JsonUtils;

public class MailMessageParser extends AbstractMailParser<JSONArray> {

    private String accountName;
    public MailMessageParser(String accountName, int type) {
        super(type);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(final JSONArray object) throws JSONException {
        final MailMessage mailMessage = new MailMessage();
        mailMessage.setId(JsonUtils.get(object, 0, (String) null));
        // fillMetaData reads getId, so it must run after setId.
        fillMetaData(object, mailMessage);

        // Unread and has-attachments count only for exactly 1, while replied and forwarded count
        // for any non-zero value.
        mailMessage.setUnread(JsonUtils.get(object, 1, 0) == 1);
        int priority1 = JsonUtils.get(object, 2, 0);
        // The raw number is mapped to a MailPriority through PriorityParser.fromHeaderValue.
        MailPriority priority = new MailPriority.PriorityParser().fromHeaderValue(priority1);
        mailMessage.setPriority(priority);
        mailMessage.setReplied(JsonUtils.get(object, 3, 0) != 0);
        mailMessage.setForwarded(JsonUtils.get(object, 4, 0) != 0);
        mailMessage.setHasAttaches(JsonUtils.get(object, 6, 0) == 1);
        String from = JsonUtils.get(object, 7, (String) null);

        if (from != null) {
            final String formattedAddress = AddressUtils.parseAddress(from);
            mailMessage.setFrom(formattedAddress);
        }

        String to = JsonUtils.get(object, 21, "");

        if (to != null) {
            mailMessage.setTo(AddressUtils.parseAddress(to));
        }

        mailMessage.setSubject(parseSubject(object));
        mailMessage.setFlagged(JsonUtils.get(object, 15, 0) == 1);
        mailMessage.setFolderId(JsonUtils.get(object, 16, 0));
        mailMessage.setDate(parseDate(object));
        mailMessage.setSnippet(parseSnippet(object));
        mailMessage.setAccountName(accountName);
        return mailMessage;
    }

    private String parseSubject(final JSONArray object) throws JSONException {
        String subject = JsonUtils.get(object, 9, (String) null);
        if (subject != null) {
            // Each + becomes %2B before the subject goes through parseAddress and truncateToHalf;
            // a missing subject yields an empty string.
            subject = subject.replace("+", "%2B");
            return truncateToHalf(AddressUtils.parseAddress(subject));
        }
        return "";
    }

    private String parseSnippet(final JSONArray object) throws JSONException {
        String result = "";
        // Index 28 is read only when the array has at least 29 entries; shorter arrays give an
        // empty snippet.
        if (28 < object.length()) {
            result = JsonUtils.get(object, 28, "");
        }
        return result;
    }

    private Date parseDate(JSONArray object) {
        // The timestamp is in seconds and falls back to the current time; for example, 1700000000
        // becomes 1700000000000 milliseconds for Date.
        long defaultTimestamp = System.currentTimeMillis() / 1000;
        long timestamp = JsonUtils.get(object, 10, defaultTimestamp);
        return new Date(timestamp * 1000);
    }

    /**
     * Returns null when index i reads as a string, otherwise the JSONException message, which
     * fillMetaData records.
     */
    private static String findParseError(JSONArray object, int i) {
        try {
            object.getString(i);
            return null;
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Produces text of the form server_id = <id>; db_id = <generated id>; parseError = <message or
     * null> for diagnosing bad rows.
     */
    private static void fillMetaData(JSONArray object, MailMessage mailMessage) {
        String pattern = "{from JsonArrayMessageParser},server_id = %s; db_id = %s; " +
                " parseError  = %s";
        mailMessage.setMetaData(String.format(pattern,
                mailMessage.getId(), mailMessage.getGeneratedId(),
                findParseError(object, 0)));
    }
    
}
