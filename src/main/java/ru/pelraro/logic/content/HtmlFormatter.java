/*
 * Turns letter text into the HTML the app shows and sends through independent string transforms.
 * Each transform returns a new string, so one's output can feed another in any order. The only
 * state is the optional calendar thumbnail fixed at construction. Only format reads it, putting it
 * before the cleaned body when it is non-empty.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;

/**
 * Turns letter bodies into the HTML the app shows and sends: received HTML loses its scripts (and
 * gets the calendar invitation preview in front when there is one), typed plain text becomes
 * escaped HTML with line breaks, right-to-left locales get their direction, a reply quotes the
 * original letter, and inline images point at their content ids before sending.
 */
public class HtmlFormatter {

    /**
     * Non-greedy .*? with DOTALL ends each match at the nearest closing tag, across lines too, so
     * "<script>a</script>x<script>b</script>" leaves "x". The \b stops <scripts> from matching,
     * and an opening tag with no closing tag is left in.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>.*?</script>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String SIGNATURE_DELIMITER = "<br><br>--<br>";

    @Nullable
    private final String calendarThumbnail;

    public HtmlFormatter(Context context, FormatterParams params) {
        this(context, params, null);
    }

    public HtmlFormatter(Context context, FormatterParams params, @Nullable String calendarThumbnail) {
        this.calendarThumbnail = calendarThumbnail;
    }

    public Result format(@Nullable String html) {
        // Null gives an empty body; scripts are removed before the thumbnail is added, so the
        // thumbnail's own markup is never filtered.
        String body = html != null ? SCRIPT.matcher(html).replaceAll("") : "";
        if (!TextUtils.isEmpty(calendarThumbnail)) {
            body = calendarThumbnail + body;
        }
        return new Result(body);
    }

    public String formatPlainText(HtmlBodyFactory.PlainBody body) {
        String value = body.getValue();
        // Escaping comes first so the inserted <br> stays markup: a<b, a newline, then c becomes
        // a&lt;b<br>c. Only \n is replaced, so a \r stays in the text; a null value gives an empty
        // string.
        return value != null ? TextUtils.htmlEncode(value).replace("\n", "<br>") : "";
    }

    public String formatForLocale(String html, Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL
                ? "<div dir=\"rtl\">" + html + "</div>"
                : html;
    }

    /**
     * Marks the signature (after the last "--" line) and whether it is the default one, so it can
     * be told apart when the letter is edited again.
     */
    public String formatSubscription(String html, boolean isDefault) {
        // Takes the last delimiter and opens the span after it, leaving the delimiter outside. For
        // a default signature, "Hi<br><br>--<br>Bob" finds it at 2, start 2 + 14 = 16, and gives
        // "Hi<br><br>--<br><span class="signature" data-default="true">Bob</span>". Without a
        // delimiter the html comes back as it was.
        int index = html.lastIndexOf(SIGNATURE_DELIMITER);
        if (index < 0) {
            return html;
        }
        int start = index + SIGNATURE_DELIMITER.length();
        return html.substring(0, start) + "<span class=\"signature\" data-default=\"" + isDefault + "\">"
                + html.substring(start) + "</span>";
    }

    public String formatWithMessage(String newPart, MessageData message) {
        String quoted = message.getBodyHTML() != null ? message.getBodyHTML() : "";
        return newPart + "<br><br><blockquote>" + quoted + "</blockquote>";
    }

    /**
     * Puts the quoted letter's HTML in a blockquote carrying the given attributes (cite, style),
     * their values escaped.
     */
    public String wrapInBlockquote(@Nullable String html, Map<String, String> attributes) {
        StringBuilder quote = new StringBuilder("<blockquote");
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            // Keys are written as given and only values are escaped; a null value becomes an empty
            // attribute, and attributes follow the map's iteration order.
            quote.append(' ').append(attribute.getKey()).append("=\"")
                    .append(attribute.getValue() != null ? TextUtils.htmlEncode(attribute.getValue()) : "").append('"');
        }
        return quote.append('>').append(html != null ? html : "").append("</blockquote>").toString();
    }

    /**
     * Inline images shown from their local files are sent as references to their content ids.
     */
    public static String formatInlineAttachments(String html, @Nullable List<Attach> inlineAttaches) {
        if (html == null || inlineAttaches == null) {
            return html;
        }
        String result = html;
        for (Attach attach : inlineAttaches) {
            // Entries lacking a uri or a cid are skipped; every occurrence of a uri in the html is
            // replaced, not just the first.
            if (!TextUtils.isEmpty(attach.getUri()) && !TextUtils.isEmpty(attach.getCid())) {
                result = result.replace(attach.getUri(), "cid:" + attach.getCid());
            }
        }
        return result;
    }

    /**
     * The formatting settings; none are needed beyond the context the formatter already holds.
     */
    public static class FormatterParams {

        public FormatterParams() {
        }

        public FormatterParams(Context context) {
        }
    }

    public static class Result {
        private final String html;

        Result(String html) {
            this.html = html;
        }

        public String getHtml() {
            return html;
        }

        public String getResult() {
            return html;
        }
    }
}
