/*
 * Builds the HTML body and the editable plain-text body for each compose mode, one enum constant
 * per mode, each paired with a HeaderFactory that writes the quote header. New text is formatted
 * from plain text for the locale, and a signature after the last "\n\n--\n" is formatted on its
 * own, marked as default when it matches the global or account signature. Forward and reply then
 * append a quote header and the original HTML in a styled blockquote, and forward also appends
 * attachment metadata. get maps a name to a constant, ignoring case and falling back to STUB,
 * whose getBodyHtml always throws.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.Locator;

public enum HtmlBodyFactory {
    /**
     * Only the user's new text and signature; message and attachment data are ignored.
     */
    NEW_MAIL_FRAGMENT(HeaderFactory.DEFAULT){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale forLocale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody) {
            return getNewBodyHtml(context, bodyPlain, currentAccount, forLocale);
        }
    },
    /**
     * Same output as NEW_MAIL_FRAGMENT.
     */
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE(HeaderFactory.DEFAULT){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody) {
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD(HeaderFactory.FORWARD){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody) {
            // Order is new text, quote header with the blockquoted original, then the attachment
            // metadata string.
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale)
                    + getWebViewBody(message, context, getHeaderFactory(), cleanQuotedBody)
                    + attachMetadata;
        }

        @Override
        protected String toEditableBody(Context context, MessageData message, String plainEditBody, AttachMetadata attachMetadata) {
            // Plain layout: user text, three newlines, edit-text header, three newlines, original
            // plain body, two newlines, attachments.
            return new StringBuilder(plainEditBody)
                    .append("\n\n\n")
                    .append(getHeaderFactory().createHeader(context, HeaderFormatter.EDIT_TEXT, message))
                    .append("\n\n\n")
                    .append(message.getBodyPlain())
                    .append("\n\n")
                    .append(attachMetadata)
                    .toString();
        }

        @Override
        public String getAttachMetadata(Context context, MailMessageContent message) {
            // Attachments are joined with <br> for the HTML body.
            return getFullAttachInfo(message, context).toString();
        }

        public AttachmentsText getFullAttachInfo(MailMessageContent messageContent, Context context) {
            return AttachmentsText.builder(context, messageContent)
                    .withSeparator("<br>")
                    .withLinkAttaches()
                    .withCloudAttaches()
                    .build();
        }

    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY(HeaderFactory.REPLY){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody) {
            // Like forward but with no attachment metadata.
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale)
                    + getWebViewBody(message, context, getHeaderFactory(), cleanQuotedBody);
        }

        @Override
        protected String toEditableBody(Context context, MessageData message, String plainEditBody, AttachMetadata attachMetadata) {
            // Unlike forward, only two newlines separate the header from the body, and no
            // attachments are appended.
            return new StringBuilder(plainEditBody)
                    .append("\n\n\n")
                    .append(getHeaderFactory().createHeader(context, HeaderFormatter.EDIT_TEXT, message))
                    .append("\n\n")
                    .append(message.getBodyPlain())
                    .toString();
        }

    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT(HeaderFactory.DEFAULT){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody) {
            // The original HTML is appended as is, with no header or blockquote.
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale) + message.getBodyHTML();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_DEFAULT(HeaderFactory.DEFAULT){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean b) {
            // No signature handling: the whole text is formatted as plain text for the locale.
            HtmlFormatter formatter = getFormatter(context);
            String nonSubscribedPartFormatted = formatter.formatPlainText(bodyPlain);
            return formatter.formatForLocale(nonSubscribedPartFormatted, locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_REPLY(HeaderFactory.DEFAULT){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean b) {
            // Formats the new text for the locale, formats a signature if one is found, then lets
            // the formatter combine the result with the message.
            String nonSubscribedPartFormatted = getEditBodyWithBlockquote(context, bodyPlain, locale);

            HtmlFormatter formatter = getFormatter(context);
            String subscription = getSubscription(bodyPlain);
            String newPart = subscription != null
                    ? formatter.formatSubscription(nonSubscribedPartFormatted, isDefaultSubscription(subscription, context, currentAccount))
                    : nonSubscribedPartFormatted;

            return formatter.formatWithMessage(newPart, message);
        }

        protected String getEditBodyWithBlockquote(Context context, PlainBody bodyPlain, Locale locale) {
            HtmlFormatter formatter = getFormatter(context);
            return formatter.formatForLocale(formatter.formatPlainText(bodyPlain), locale);
        }
    },
    STUB(null){
        @Override
        public String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale, MessageData message, AttachMetadata attachMetadata, boolean b) {
            // STUB has no header factory and no body; reaching it, for example through get with an
            // unknown name, throws.
            throw new UnsupportedOperationException("don't implement here. Data = bodyPlain : " + bodyPlain +"currentAccount : "+currentAccount+ "MessageContentEntity : " + message + "AttachMetadata : " + attachMetadata);
        }
    };

    /**
     * Null only for STUB.
     */
    private final HeaderFactory mHeaderFactory;

    public static String getWebViewBody(MessageData message, Context context, HeaderFactory headerFactory, boolean cleanQuotedBody) {
        // The header comes before the quote, joined by two <br>.
        String quoteBody = buildQuotedBody(message, context, cleanQuotedBody);

        return buildHeaderBlock(context, message, headerFactory) + quoteBody;
    }

    public static AttachMetadata emptyAttachMetadata(Context context) {
        return AttachMetadata.fromAttachInfo(AttachmentsText.createEmpty(context));
    }

    private static String buildQuotedBody(MessageData message, Context context, boolean cleanQuotedBody) {
        Map<String, String> quoteAttributes = new HashMap<>();
        // cite carries the quoted message's id.
        quoteAttributes.put("cite", message.getId());

        int color = ContextCompat.getColor(context, R.color.blockquote_line);

        String hexColorMaskRGB = "#%06X";
        int alphaMask = 0xFFFFFF;
        // color & 0xFFFFFF drops the alpha byte so %06X prints six hex digits: 0x80336699 becomes
        // #336699, and 0xFF0000FF becomes #0000FF.
        quoteAttributes.put("style", "border-left:1px solid " + String.format(hexColorMaskRGB, color & alphaMask) + "; margin:0px 0px 0px 10px; padding:0px 0px 0px 10px;");
        HtmlFormatter htmlFormatter = new HtmlFormatter(context.getApplicationContext(), new HtmlFormatter.FormatterParams(context));
        String bodyHtml = message.getBodyHTML();

        if (cleanQuotedBody && !TextUtils.isEmpty(bodyHtml)) {
            // When asked, HTML entities such as &amp; are turned back into their characters before
            // quoting; a null or empty body skips this.
            bodyHtml = org.jsoup.parser.Parser.unescapeEntities(bodyHtml, true);
        }

        return htmlFormatter.wrapInBlockquote(bodyHtml, quoteAttributes);
    }

    @NonNull
    private static String buildHeaderBlock(Context context, MessageData message, HeaderFactory headerFactory) {
        String headerText = headerFactory.createHeader(context, HeaderFormatter.HTML_VIEW, message);

        // Two line breaks separate the header from the quoted body.
        return headerText + "<br><br>";
    }

    HtmlBodyFactory(HeaderFactory headerFactory) {
        mHeaderFactory = headerFactory;
    }

    public HeaderFactory getHeaderFactory() {
        return mHeaderFactory;
    }

    public abstract String getBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale forLocale, MessageData message, AttachMetadata attachMetadata, boolean cleanQuotedBody);

    protected final String getNewBodyHtml(Context context, PlainBody bodyPlain, String currentAccount, Locale locale) {
        HtmlFormatter formatter = getFormatter(context);
        // Locale formatting covers the whole text, signature included; the signature is then
        // looked up in the raw text.
        String nonSubscribedPartFormatted = formatter.formatForLocale(formatter.formatPlainText(bodyPlain), locale);
        String subscription = getSubscription(bodyPlain);
        // With a signature, the formatter is told whether it is a default one; without one, the
        // locale-formatted text is returned.
        return subscription != null
                ? formatter.formatSubscription(nonSubscribedPartFormatted, isDefaultSubscription(subscription, context, currentAccount))
                : nonSubscribedPartFormatted;
    }

    // Text after the last "\n\n--\n" delimiter, or null if there is none
    public static String getSubscription(PlainBody bodyPlain) {
        // A null value would throw here.
        String fullText = bodyPlain.getValue();
        int index = fullText.lastIndexOf("\n\n--\n");
        boolean noSubscribe = index == -1 || "\n\n--\n".length() + index > fullText.length();
        if (noSubscribe) {
            return null;
        } else {
            // Example: "Hi\n\n--\nBob" finds the delimiter at 2 and returns substring(7), "Bob";
            // text ending in the delimiter gives an empty string, not null.
            return fullText.substring(index + "\n\n--\n".length());
        }
    }

    protected HtmlFormatter getFormatter(Context context) {
        // Looks up the shared formatter for the context; buildQuotedBody creates its own instead.
        return Locator.from(context).locate(HtmlFormatter.class);
    }

    protected boolean isDefaultSubscription(String subscription, Context context, String currentMailbox) {
        // Matches when equal to the global default signature or to the current mailbox's
        // signature.
        return subscription != null &&
                (subscription.equals(BaseSettingsActivity.getDefaultSubscription(context))
                        || subscription.equals(BaseSettingsActivity.getAccountSubscription(context, currentMailbox)));
    }

    public static HtmlBodyFactory get(String name) {
        for (HtmlBodyFactory factory : values()) {
            // Case is ignored, so "new_mail_fragment" gives NEW_MAIL_FRAGMENT; equalsIgnoreCase is
            // false for null, so a null or unknown name yields STUB.
            if (factory.name().equalsIgnoreCase(name)) {
                return factory;
            }
        }
        return STUB;
    }

    public String getAttachMetadata(Context context, MailMessageContent message) {
        // Only the forward constant supplies attachment text; the others return an empty string.
        return "";
    }

    protected String toEditableBody(Context context, MessageData message, String plainEditBody, AttachMetadata attachMetadata) {
        // By default just the user's text; forward and reply add the header and the original body.
        return plainEditBody;
    }

    /**
     * Keeps the plain body and the attachment metadata as distinct types in the long parameter
     * lists.
     */
    public static class PlainBody extends ValueHolder<String>{

        private PlainBody(String value) {
            super(value);
        }

        public static PlainBody of(String value) {
            return new PlainBody(value);
        }

        public static PlainBody empty() {
            return of("");
        }

        @Override
        public String toString() {
            // toString returns the raw text, so string concatenation inserts the value.
            return getValue();
        }
    }

    public static class AttachMetadata extends ValueHolder<String> {

        private AttachMetadata(String attachInfo) {
            super(attachInfo);
        }

        public static AttachMetadata of(String metadata){
            return new AttachMetadata(metadata);
        }

        public static AttachMetadata empty(){
            return AttachMetadata.of("");
        }

        @Override
        public String toString() {
            // toString returns the raw value, which forward's getBodyHtml concatenates directly.
            return getValue();
        }

        public static AttachMetadata fromAttachInfo(AttachmentsText attachInfo) {
            // Stores the attachment text as rendered by its toString.
            return AttachMetadata.of(attachInfo.toString());
        }
    }

    /**
     * Immutable single-value base for both wrappers.
     */
    private static abstract class ValueHolder<T> {
        private final T value;

        public ValueHolder(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
