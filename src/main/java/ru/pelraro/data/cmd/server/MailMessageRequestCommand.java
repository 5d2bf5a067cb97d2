/*
 * Loads a single message with its body and maps the reply onto a MailMessageContent. Params
 * carries the message id and a foreground or background mode, plus the account login, which is
 * kept for stamping and filtering but not sent. onPostExecuteRequest fills the content in steps:
 * header and flags, correspondents and reply-all lists, bodies, plain attaches, then
 * parsePlatesData and parseLetterParts. Any JSONException along the way becomes a
 * PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.cmd.server.parser.AttachCloudStockParser;
import ru.pelraro.data.cmd.server.parser.LinkAttachParser;
import ru.pelraro.data.cmd.server.parser.MetaMailRuBillParser;
import ru.pelraro.data.cmd.server.parser.MoneyAttachParser;
import ru.pelraro.data.cmd.server.parser.RecipientsFormatter;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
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
 * Loads one message with its body: GET api/v1/messages/message with id and reqmode (fg or bg).
 * The body is {"id", "subject", "date" (seconds), "flags":{"unread", "flagged", "reply",
 * "forward"}, "correspondents":{"from", "to", "cc", "bcc"} (arrays of {"name", "email"}),
 * "body":{"html", "text"}, "attaches":[{"id", "name", "content_type", "size",
 * "href":{"download"}}]}, and the letter's other data where it has any: "bill" (the bill of a
 * pay-from-letter plate, as MetaMailRuBillParser reads it), "dkim" (pass, fail or none: the check
 * of the sender's signature) and "categories" (the names of its categories); the result is OK
 * with the MailMessageContent.
 */
@ParamNames(names = {"api", "v1", "messages", "message"})
@LogConfig(logLevel = Level.D, logTag = "MailMessageRequestCommand")
public class MailMessageRequestCommand extends GetServerRequest {

    public MailMessageRequestCommand(Context context, Params params) {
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
            Params params = (Params) getParams();
            // The reply must wrap the message in a "body" object, and "id" inside it is required.
            JSONObject json = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            MailMessageContent content = new MailMessageContent();
            content.setMailMessageId(json.getString("id"));
            content.setAccount(params.account);
            content.setSubject(json.optString("subject", ""));
            // The server sends seconds and the content stores milliseconds: 1500000000 becomes
            // 1500000000000. An absent date gives 0.
            content.setFullDate(json.optLong("date") * 1000);
            // Without a "flags" object none of the flag setters run, so read, flagged, replied,
            // forwarded and newsletter keep the content's initial values.
            JSONObject flags = json.optJSONObject("flags");
            if (flags != null) {
                // The server reports unread, so read is its inverse; an absent "unread" counts as
                // read.
                content.setIsRead(!flags.optBoolean("unread"));
                content.setIsFlagged(flags.optBoolean("flagged"));
                content.setIsReplied(flags.optBoolean("reply"));
                content.setIsForwarded(flags.optBoolean("forward"));
                content.setNewsletter(flags.optBoolean("newsletter"));
            }
            JSONObject correspondents = json.optJSONObject("correspondents");
            if (correspondents != null) {
                // The sender string is used for from, the full from and reply-to alike.
                String from = recipients(correspondents, "from");
                content.setFrom(from);
                content.setFromFull(from);
                content.setReplyTo(from);
                content.setTo(recipients(correspondents, "to"));
                content.setCc(recipients(correspondents, "cc"));
                content.setBcc(recipients(correspondents, "bcc"));
                // Reply-to-all covers from plus to, and its CC covers cc, with the account's own
                // address dropped from both. For example, from [a@x] and to [ME@x, b@x] for
                // account me@x give a@x and b@x.
                content.setReplyAllTo(recipientsBut(correspondents, params.account, "from", "to"));
                content.setReplyAllCC(recipientsBut(correspondents, params.account, "cc"));
            }
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                String text = body.optString("text", "");
                String html = body.optString("html", "");
                // A letter of plain text has no HTML body: the text stands for it, as the HTML
                // that a reply or a forward quotes.
                content.setBodyHTML(html.isEmpty() ? TextUtils.htmlEncode(text).replace("\n", "<br>") : html);
                content.setBodyPlain(text);
            }
            // Only entries of type "attach" (or with no type) become plain attachments here; the
            // other types are handled in parseLetterParts.
            List<Attach> attachments = parseAttaches(json.optJSONArray("attaches"), content, params.account);
            content.setAttachments(attachments);
            parsePlatesData(json, content);
            // Runs after setAttachments because it adds link and stock counts onto the content's
            // current attach count; calling it again would add them twice.
            parseLetterParts(json, content);
            return content;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * The bill, the signature check and the categories that the reader's plates show; the
     * categories are kept as the object that CategoriesParser reads.
     */
    private static void parsePlatesData(JSONObject json, MailMessageContent content) throws JSONException {
        JSONObject bill = json.optJSONObject("bill");
        if (bill != null) {
            // The bill object is turned back into text because the parser takes a string.
            content.setMailRuBillMeta(MetaMailRuBillParser.INSTANCE.parse(bill.toString()));
        }
        if (json.has("dkim")) {
            // The value is upper-cased to an enum constant name, so "pass" becomes PASS. valueOf
            // needs a constant of exactly that name.
            content.setDkim(MailMessageContent.Dkim.valueOf(json.getString("dkim").toUpperCase(Locale.ROOT)));
        }
        JSONArray categories = json.optJSONArray("categories");
        if (categories != null) {
            // Wraps the array as {"categories":[...]} before storing it as text.
            content.setRawCategoriesMeta(new JSONObject().put("categories", categories).toString());
        }
    }

    /**
     * The letter's other parts, kept where their readers look: the smart replies' flags, the AMP
     * body, the calendar invitation's thumbnail, whether it holds pictures, its neighbours in the
     * folder ("0" or none for none), the sender's card (the object FooterContact parses), the
     * cloud links' group and the date until which they are kept ("date, time"), and the attaches
     * of the types link, cloud_stock and money, each read by its parser.
     */
    private void parseLetterParts(JSONObject json, MailMessageContent content) throws JSONException {
        content.setSmartReply(json.optBoolean("smart_reply"));
        content.setSmartReplyStage(json.optBoolean("smart_reply_stage"));
        // optString with a null fallback leaves absent parts as null rather than "".
        content.setAmpBody(json.optString("amp_body", null));
        content.setCalendarHtmlThumbnail(json.optString("calendar_html_thumbnail", null));
        content.setHasImages(json.optBoolean("has_images"));
        content.setNextMessageId(json.optString("next_message_id", null));
        content.setPrevMessageId(json.optString("prev_message_id", null));
        JSONObject contact = json.optJSONObject("contact_meta");
        content.setContactMeta(contact == null ? null : contact.toString());
        content.setAttachLinkGroupId(json.optString("attach_link_group_id", null));
        content.setAttachLinkDueDate(json.optString("attach_link_due_date", null));
        JSONArray attaches = json.optJSONArray("attaches");
        if (attaches != null) {
            // Each parser gets the whole attaches array and picks out its own type; these are the
            // entries parseAttaches skipped.
            List<AttachLink> links = new LinkAttachParser(getContext(), content).parseList(attaches);
            List<AttachCloudStock> stock = new AttachCloudStockParser(getContext(), content).parseList(attaches);
            content.setAttachLinks(links);
            content.setAttachmentsCloudStock(stock);
            content.setAttachMoney(new MoneyAttachParser(content).<AttachMoney>parseList(attaches));
            // Links and cloud-stock files add to the attach count; money attaches do not.
            content.setAttachCount(content.getAttachCount() + links.size() + stock.size());
        }
    }

    private static String recipients(JSONObject correspondents, String key) throws JSONException {
        JSONArray array = correspondents.optJSONArray(key);
        // A missing key gives an empty string rather than formatting an empty array.
        return array == null ? "" : RecipientsFormatter.formatRecipients(array);
    }

    /**
     * The correspondents under the keys, the account's own address left out: whom a reply to all
     * goes to.
     */
    private static String recipientsBut(JSONObject correspondents, String account, String... keys) throws JSONException {
        // Collects the raw correspondent objects from every key in order, so the formatter sees
        // them as one list.
        JSONArray others = new JSONArray();
        for (String key : keys) {
            JSONArray array = correspondents.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                // The comparison ignores case. Every entry must have an "email", or JSONException
                // is thrown.
                if (!array.getJSONObject(i).getString("email").equalsIgnoreCase(account)) {
                    others.put(array.get(i));
                }
            }
        }
        return RecipientsFormatter.formatRecipients(others);
    }

    private static List<Attach> parseAttaches(JSONArray array, MailMessageContent content, String account) throws JSONException {
        List<Attach> attachments = new ArrayList<>();
        if (array == null) {
            // A message without an "attaches" array gets an empty, non-null list.
            return attachments;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Links, cloud-stock files and money transfers are attaches of their own types.
            if (!json.optString("type", "attach").equals("attach")) {
                continue;
            }
            Attach attach = new Attach();
            // The server's attach id also serves as the part id.
            attach.setId(json.getString("id"));
            attach.setPartId(json.getString("id"));
            attach.setAttachName(json.optString("name", ""));
            // An attachment with no stated content type is treated as generic binary.
            attach.setAttachContentType(json.optString("content_type", "application/octet-stream"));
            attach.setAttachBodyLength(json.optLong("size"));
            JSONObject href = json.optJSONObject("href");
            // The download link is null when either "href" or its "download" is absent.
            attach.setDownloadLink(href == null ? null : href.optString("download", null));
            attach.setMessageContent(content);
            attach.setAccountName(account);
            attachments.add(attach);
        }
        return attachments;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String messageId;
        @Param(method = HttpMethod.GET, name = "reqmode")
        private final String reqMode;
        private final String account;

        /**
         * requestSettings are the configuration's message request settings; the request sends
         * nothing from them.
         */
        public Params(MailboxContext mailboxContext, String messageId, RequestInitiator initiator, Object requestSettings) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.messageId = messageId;
            this.account = MailboxUtils.getLogin(mailboxContext);
            // Only BACKGROUND gives "bg"; any other initiator, null included, gives "fg".
            this.reqMode = RequestInitiator.BACKGROUND.equals(initiator) ? "bg" : "fg";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Beyond the base params only the message id counts, so two requests that differ only
            // in reqmode are equal.
            return messageId.equals(((Params) o).messageId);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + messageId.hashCode();
        }
    }
}
