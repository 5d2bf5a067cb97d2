/*
 * Decides, for each compose mode, what header and attachment listing go above the quoted original
 * message. DEFAULT adds no header and an empty attachment text. REPLY builds a reply header with
 * an empty attachment text. FORWARD builds a forward header and a full attachment list. Callers
 * reach this through the body factory's getHeaderFactory.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import ru.pelraro.data.entities.MailMessageContent;

public enum HeaderFactory {
    DEFAULT {
        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageData data) {
            return "";
        }

        @Override
        public AttachmentsText createAttachInfo(Context context, MailMessageContent mailMessage) {
            return AttachmentsText.createEmpty(context);
        }
    },
    FORWARD {
        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageData messageData) {
            return new QuotedHeaderBuilder(context, formatter).buildForwardHeader(messageData);
        }

        @Override
        public AttachmentsText createAttachInfo(Context context, MailMessageContent mailMessage) {
            return getFullAttachInfo(mailMessage, context);
        }

        // Entries are joined with an HTML line break, and link and cloud attachments are listed
        // along with regular ones.
        public AttachmentsText getFullAttachInfo(MailMessageContent mailMessage, Context context) {
            return AttachmentsText.builder(context, mailMessage)
                    .withSeparator("<br>")
                    .withLinkAttaches()
                    .withCloudAttaches()
                    .build();
        }
    },
    REPLY {
        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageData messageData) {
            return new QuotedHeaderBuilder(context, formatter).buildReplyHeader(messageData);
        }

        @Override
        public AttachmentsText createAttachInfo(Context context, MailMessageContent mailMessage) {
            return AttachmentsText.createEmpty(context);
        }
    };

    public abstract String createHeader(Context context, HeaderFormatter formatter, MessageData data);

    public abstract AttachmentsText createAttachInfo(Context context, MailMessageContent mailMessage);
}
