/*
 * Holds one message's addresses, subject, id, date, plain and HTML bodies and an inline-attachment
 * flag behind the MessageData interface. Values are set once in the constructor and only read
 * back. Two factories build instances: empty() gives an all-null one, and fromLinkedMessage fills
 * one from the linked fields of a SendMessageData.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;

public class MessageContentImpl implements MessageData {

    private final String fromFull;
    private final String from;
    private final String to;
    private final String cc;
    private final String bcc;
    private final String bodyPlain;
    private final long fullDate;
    private final String subject;
    private final String id;
    private final String bodyHtml;

    private final boolean inlineAttaches;

    /**
     * Arguments run fromFull, from, to, cc, bcc, subject, id, bodyHtml, bodyPlain, fullDate,
     * inlineAttaches. Most are Strings, so swapping two of them still compiles and silently
     * misplaces data.
     */
    public MessageContentImpl(String fromFull, String from, String to, String cc, String bcc, String subject, String id, String bodyHtml, String bodyPlain, long fullDate, boolean inlineAttaches) {
        this.fromFull = fromFull;
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.subject = subject;
        this.id = id;
        this.bodyHtml = bodyHtml;
        this.bodyPlain = bodyPlain;
        this.fullDate = fullDate;
        this.inlineAttaches = inlineAttaches;
    }

    @Override
    public String getFromFull() {
        return fromFull;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getCC() {
        return cc;
    }

    @Override
    public long getFullDate() {
        return fullDate;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getBodyHTML() {
        return bodyHtml;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getBcc() {
        return bcc;
    }

    @Override
    public String getBodyPlain() {
        return bodyPlain;
    }

    @Override
    public boolean hasInlineAttaches() {
        return inlineAttaches;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageContentImpl)) return false;

        MessageContentImpl that = (MessageContentImpl) o;

        // Compares fullDate, fromFull, to, cc, subject, id, bodyPlain and bodyHtml, treating two
        // nulls as equal. The from, bcc and inlineAttaches fields are not compared, so instances
        // differing only in those are equal.
        if (fullDate != that.fullDate) return false;
        if (fromFull != null ? !fromFull.equals(that.fromFull) : that.fromFull != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;
        if (cc != null ? !cc.equals(that.cc) : that.cc != null) return false;
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (bodyPlain != null ? !bodyPlain.equals(that.bodyPlain) : that.bodyPlain != null) return false;
        return bodyHtml != null ? bodyHtml.equals(that.bodyHtml) : that.bodyHtml == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, multiplying the running result by 31 before
        // adding each one and counting null as 0, which keeps equal objects at equal hashes.
        int result = fromFull != null ? fromFull.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (cc != null ? cc.hashCode() : 0);
        // Folds the 64-bit date into 32 bits by XOR of its halves: fullDate 0x100000001 gives
        // 0x100000001 ^ 0x1 = 0x100000000, which casts to 0.
        result = 31 * result + (int) (fullDate ^ (fullDate >>> 32));
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (bodyPlain != null ? bodyPlain.hashCode() : 0);
        result = 31 * result + (bodyHtml != null ? bodyHtml.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists only fromFull, to, cc, fullDate and subject, leaving the bodies, id, from and bcc
        // out of the text.
        return "MessageContentEntityImpl{" +
                "mFromFull='" + fromFull + '\'' +
                ", mTo='" + to + '\'' +
                ", mCC='" + cc + '\'' +
                ", mFullDate=" + fullDate +
                ", mSubj='" + subject + '\'' +
                '}';
    }

    /**
     * Date 0 and false for the flag; every String getter returns null.
     */
    public static MessageContentImpl empty() {
        return new MessageContentImpl(null, null, null, null, null, null, null, null, null, 0, false);
    }

    /**
     * The id comes from the sending-mode message id, and the plain body comes from the linked
     * plain-HTML body getter.
     */
    public static MessageData fromLinkedMessage(SendMessageData linkedMessage) {
        return new MessageContentImpl(
                linkedMessage.getLinkedFromFull(),
                linkedMessage.getLinkedFrom(),
                linkedMessage.getLinkedTo(),
                linkedMessage.getLinkedCc(),
                linkedMessage.getLinkedBcc(),
                linkedMessage.getLinkedSubject(),
                linkedMessage.getSendingModeMessageId(),
                linkedMessage.getLinkedHtmlBody(),
                linkedMessage.getLinkedHtmlBodyPlain(),
                linkedMessage.getLinkedDate(),
                linkedMessage.isHasInlineAttaches()
        );
    }
}
