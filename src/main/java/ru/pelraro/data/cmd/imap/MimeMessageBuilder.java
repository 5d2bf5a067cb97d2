/*
 * Collects the pieces of an outgoing message through chained setters and turns them into a
 * MimeMessage in build. Recipients are kept as two parallel lists, one type for each address
 * string, in the order they were added. build sets the headers, then takes the alternative
 * multipart from buildBody. It either uses that multipart as the whole content or wraps it as the
 * first part of a mixed multipart, followed by one part per attachment. It calls saveChanges last
 * so the headers match the content.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.pelraro.logic.content.MailAttacheEntry;

/**
 * Assembles an outgoing MimeMessage: headers, a plain and/or HTML body (multipart/alternative when
 * both are given) and the attachments (multipart/mixed around the body when there are any).
 */
class MimeMessageBuilder {

    public enum RecipientType {
        TO(Message.RecipientType.TO),
        CC(Message.RecipientType.CC),
        BCC(Message.RecipientType.BCC);

        /**
         * The JavaMail type that build passes to addRecipients.
         */
        private final Message.RecipientType type;

        RecipientType(Message.RecipientType type) {
            this.type = type;
        }
    }

    private String subject;
    private Date date;
    private String from;
    /**
     * recipientTypes and recipients always grow together in addRecipients, so index i in one list
     * matches index i in the other.
     */
    private final List<RecipientType> recipientTypes = new ArrayList<>();
    private final List<String> recipients = new ArrayList<>();
    /**
     * Never null, because setAttachments turns null into an empty list; build relies on this when
     * it calls isEmpty.
     */
    private List<? extends MailAttacheEntry> attachments = Collections.emptyList();
    private String htmlBody;
    private String plainBody;

    public MimeMessageBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MimeMessageBuilder setDate(Date date) {
        this.date = date;
        return this;
    }

    public MimeMessageBuilder setFrom(String from) {
        this.from = from;
        return this;
    }

    /**
     * addresses is a comma separated list; an empty one adds nothing.
     */
    public MimeMessageBuilder addRecipients(RecipientType type, String addresses) {
        // Null and empty strings are dropped here, before they could reach InternetAddress.parse
        // in build.
        if (!TextUtils.isEmpty(addresses)) {
            recipientTypes.add(type);
            recipients.add(addresses);
        }
        return this;
    }

    public MimeMessageBuilder setAttachments(List<? extends MailAttacheEntry> attachments) {
        this.attachments = attachments == null ? Collections.<MailAttacheEntry>emptyList() : attachments;
        return this;
    }

    /**
     * Clears any HTML and sets an empty plain text, so buildBody makes a single empty text/plain
     * part.
     */
    public MimeMessageBuilder setEmptyBody() {
        htmlBody = null;
        plainBody = "";
        return this;
    }

    public MimeMessageBuilder setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
        return this;
    }

    public MimeMessageBuilder setPlainBody(String plainBody) {
        this.plainBody = plainBody;
        return this;
    }

    public MimeMessage build(Session session, Context context) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        // A null subject is sent as empty; the subject and the text parts are encoded as UTF-8.
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        // Without a set date, the time of the build is used.
        message.setSentDate(date == null ? new Date() : date);
        if (!TextUtils.isEmpty(from)) {
            message.setFrom(new InternetAddress(from));
        }
        for (int i = 0; i < recipients.size(); i++) {
            // InternetAddress.parse splits each comma separated string; a malformed address throws
            // AddressException, a MessagingException, out of build.
            message.addRecipients(recipientTypes.get(i).type, InternetAddress.parse(recipients.get(i)));
        }
        MimeMultipart body = buildBody();
        if (attachments.isEmpty()) {
            message.setContent(body);
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(body);
            mixed.addBodyPart(bodyPart);
            for (MailAttacheEntry entry : attachments) {
                // The attachment's data and file name both come from the AttachmentDataSource
                // built from the entry and the context.
                AttachmentDataSource source = new AttachmentDataSource(entry, context);
                MimeBodyPart attachPart = new MimeBodyPart();
                attachPart.setDataHandler(new DataHandler(source));
                attachPart.setFileName(source.getName());
                attachPart.setDisposition(MimeBodyPart.ATTACHMENT);
                mixed.addBodyPart(attachPart);
            }
            message.setContent(mixed);
        }
        // saveChanges updates headers such as Content-Type and Message-ID from the content just
        // set.
        message.saveChanges();
        return message;
    }

    private MimeMultipart buildBody() throws MessagingException {
        MimeMultipart alternative = new MimeMultipart("alternative");
        // A plain part is added when plain text was set or when there is no HTML, so the multipart
        // is never empty. For example, plain null with HTML "<p>x</p>" gives only an HTML part,
        // and plain "" with HTML null gives one empty plain part.
        if (plainBody != null || TextUtils.isEmpty(htmlBody)) {
            MimeBodyPart plain = new MimeBodyPart();
            plain.setText(plainBody == null ? "" : plainBody, "UTF-8");
            alternative.addBodyPart(plain);
        }
        if (!TextUtils.isEmpty(htmlBody)) {
            MimeBodyPart html = new MimeBodyPart();
            html.setText(htmlBody, "UTF-8", "html");
            alternative.addBodyPart(html);
        }
        return alternative;
    }
}
