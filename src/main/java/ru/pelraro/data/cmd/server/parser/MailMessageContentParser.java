/*
 * Builds a MailMessageContent from one message object and stamps it with the account login. The
 * Attachments array goes to an AttachInfoParser bound to the same content, login and message id.
 * Missing text fields become empty strings. Only Id is required, and a missing Id throws
 * JSONException before anything else is read.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Reads the message object of a legacy readmsg reply:
 * {"Id", "From", "To", "CC", "BCC", "ReplyTo", "ReplyAllTo", "ReplyAllCC", "Subject",
 * "Date" (seconds), "Unread", "Flagged", "Replied", "Forwarded", "let_body" (HTML),
 * "let_body_converted" (formatted HTML), "let_body_plain", "Attachments":[...]} where the
 * attachments have the fields AttachInfoParser reads. Flags are 0/1.
 */
public class MailMessageContentParser {

    private final String login;
    private final Context context;

    /**
     * The context is only passed on to the attachment parser.
     */
    public MailMessageContentParser(String login, Context context) {
        this.login = login;
        this.context = context;
    }

    public MailMessageContent parseContent(JSONObject json) throws JSONException {
        MailMessageContent content = new MailMessageContent();
        String id = json.getString("Id");
        content.setMailMessageId(id);
        content.setAccount(login);
        content.setFrom(json.optString("From", ""));
        content.setFromFull(json.optString("From", ""));
        content.setTo(json.optString("To", ""));
        content.setCc(json.optString("CC", ""));
        content.setBcc(json.optString("BCC", ""));
        // Reply-To falls back to From when absent, so a reply to a message without ReplyTo goes to
        // the sender.
        content.setReplyTo(json.optString("ReplyTo", json.optString("From", "")));
        content.setReplyAllTo(json.optString("ReplyAllTo", ""));
        content.setReplyAllCC(json.optString("ReplyAllCC", ""));
        content.setSubject(json.optString("Subject", ""));
        // Seconds to milliseconds: a Date of 12 becomes 12000, and a missing Date gives 0.
        content.setFullDate(json.optLong("Date") * 1000);
        // Read is the inverse of Unread, so a missing Unread counts as 0 and the message is read.
        // The other flags need an explicit 1.
        content.setIsRead(json.optInt("Unread") == 0);
        content.setIsFlagged(json.optInt("Flagged") == 1);
        content.setIsReplied(json.optInt("Replied") == 1);
        content.setIsForwarded(json.optInt("Forwarded") == 1);
        content.setBodyHTML(json.optString("let_body", ""));
        content.setFormattedBody(json.optString("let_body_converted", ""));
        content.setBodyPlain(json.optString("let_body_plain", ""));
        List<Attach> attachments = new ArrayList<>();
        JSONArray attachmentsJson = json.optJSONArray("Attachments");
        if (attachmentsJson != null) {
            // parseList keeps array order and skips entries that are not objects. Without an
            // Attachments array the list stays empty and the count is 0.
            attachments = new AttachInfoParser(context, content, login, null, id).parseList(attachmentsJson);
        }
        content.setAttachments(attachments);
        content.setAttachCount(attachments.size());
        return content;
    }
}
