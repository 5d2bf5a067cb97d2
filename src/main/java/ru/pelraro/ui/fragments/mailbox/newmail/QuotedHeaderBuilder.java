/*
 * Produces the text headers placed above quoted content: a forwarded-message block with From, To,
 * Cc, Date and Subject lines, and a one-line reply attribution. Address, subject and line-break
 * formatting are all delegated to HeaderFormatter, so the same code serves whatever output form
 * the formatter produces. Dates go through DateFormatter.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.util.DateFormatter;

public class QuotedHeaderBuilder {

    private final Context context;
    private final HeaderFormatter formatter;

    public QuotedHeaderBuilder(Context context, HeaderFormatter headerFormatter) {
        this.context = context;
        formatter = headerFormatter;

    }

    public String buildForwardHeader(MessageData messageData) {
        //from, to, cc, date, subject
        StringBuilder sb = new StringBuilder();
        sb.append("-------- ")
                .append(context.getString(R.string.forwarded_message))
                .append(" --------")
                .append(formatter.newLineSequence());
        // From, To and Cc are optional lines, while Date and Subject are always written. Subject
        // comes last and has no trailing line break.
        appendHeaderLine(sb, R.string.mailbox_from, messageData.getFromFull());
        appendHeaderLine(sb, R.string.mailbox_to, messageData.getTo());
        appendHeaderLine(sb, R.string.mailbox_cc, messageData.getCC());
        sb.append(context.getString(R.string.forward_header_date_symbol))
                .append(" ")
                .append(DateFormatter.format(messageData.getFullDate()))
                .append(formatter.newLineSequence())
                .append(context.getString(R.string.forward_header_subject_symbol))
                .append(" ")
                .append(formatter.formatSubject(messageData.getSubject()));


        return sb.toString();
    }

    /**
     * Null or empty content skips the whole line, label included, so a message without Cc gets no
     * Cc line at all.
     */
    private void appendHeaderLine(StringBuilder sb, @StringRes int header, String content) {
        if (!TextUtils.isEmpty(content)) {
            String formattedContent = formatter.formatAddress(content);
            sb.append(context.getString(header))
                    .append(" ")
                    .append(formattedContent)
                    .append(formatter.newLineSequence());
        }
    }

    /**
     * Produces "<date> <sender symbol> <sender>:". Unlike the forward header, the sender is not
     * checked for emptiness.
     */
    public String buildReplyHeader(MessageData messageData) {
        String sender = formatter.formatAddress(messageData.getFromFull());
        return DateFormatter.format(messageData.getFullDate()) +
                " " +
                context.getString(R.string.reply_header_sender_symbol) +
                " " +
                sender +
                ":";
    }
}
