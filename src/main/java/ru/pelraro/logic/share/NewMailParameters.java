/*
 * An immutable value made through the nested Builder. The constructor copies the builder's lists
 * into arrays and a fresh list, and every collection getter returns a copy, so neither the builder
 * nor callers can change a built instance. Subject, body, header and parsing exception may be
 * null. Parceling writes the whole object as one Serializable, so both intent paths carry the same
 * fields. Everything it holds, attachments and header included, must be serializable or writing
 * fails.
 */
package ru.pelraro.logic.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.header.HeaderInfo;

/**
 * What a new letter starts with: recipients, subject, body and attachments, and for a reply or a
 * forward the header of the letter it answers. Handed to the composer in intents, as a
 * Serializable or a Parcelable.
 */
public class NewMailParameters implements Serializable, Parcelable {

    /**
     * A field change that breaks compatibility needs a new value here, or reading instances
     * serialized before it fails.
     */
    private static final long serialVersionUID = 1L;

    private final String[] to;
    private final String[] cc;
    private final String[] bcc;
    private final String subject;
    private final String body;
    private final ArrayList<MailAttacheEntry> attachments;
    @Nullable
    private final HeaderInfo headerInfo;
    @Nullable
    private final Exception parsingException;

    private NewMailParameters(Builder builder) {
        // toArray(new String[0]) sizes the array to the list. The builder's lists start empty, so
        // a recipient list never set gives an empty array, not null.
        this.to = builder.to.toArray(new String[0]);
        this.cc = builder.cc.toArray(new String[0]);
        this.bcc = builder.bcc.toArray(new String[0]);
        this.subject = builder.subject;
        this.body = builder.body;
        // Copied so that later use of the builder does not reach this instance; the entries
        // themselves are shared.
        this.attachments = new ArrayList<>(builder.attachments);
        this.headerInfo = builder.headerInfo;
        this.parsingException = builder.parsingException;
    }

    public String[] getTo() {
        // clone gives each caller its own array; the strings inside are shared, which is harmless
        // because they are immutable.
        return to.clone();
    }

    public String[] getCc() {
        return cc.clone();
    }

    public String[] getBcc() {
        return bcc.clone();
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public ArrayList<MailAttacheEntry> getAttachments() {
        return new ArrayList<>(attachments);
    }

    /**
     * The id of the letter answered or forwarded, null for a letter of its own.
     */
    @Nullable
    public String getMailMessageId() {
        // Null when there is no header; otherwise the header's own value is passed on as is.
        return headerInfo != null ? headerInfo.getMailMessageId() : null;
    }

    @Nullable
    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Why part of a shared intent could not be read, null when all of it was.
     */
    @Nullable
    public Exception getParsingException() {
        return parsingException;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in as one Serializable, so CREATOR must read it back with
        // readSerializable. The flags are not used.
        dest.writeSerializable(this);
    }

    public static final Creator<NewMailParameters> CREATOR = new Creator<NewMailParameters>() {
        @Override
        public NewMailParameters createFromParcel(Parcel source) {
            // Casts what writeToParcel wrote; a parcel holding any other object at this position
            // throws ClassCastException.
            return (NewMailParameters) source.readSerializable();
        }

        @Override
        public NewMailParameters[] newArray(int size) {
            return new NewMailParameters[size];
        }
    };

    /**
     * Mutable and not thread safe. Each setter replaces one field and returns the builder for
     * chaining. build may be called more than once, and each call gives an instance with its own
     * arrays and list.
     */
    public static class Builder {
        private List<String> to = new ArrayList<>();
        private List<String> cc = new ArrayList<>();
        private List<String> bcc = new ArrayList<>();
        private String subject;
        private String body;
        private List<MailAttacheEntry> attachments = new ArrayList<>();
        private HeaderInfo headerInfo;
        private Exception parsingException;

        public Builder setTo(List<String> to) {
            // Copied, so later changes to the caller's list have no effect here. A null list
            // throws NullPointerException in the copy.
            this.to = new ArrayList<>(to);
            return this;
        }

        public Builder setCc(List<String> cc) {
            this.cc = new ArrayList<>(cc);
            return this;
        }

        public Builder setBcc(List<String> bcc) {
            this.bcc = new ArrayList<>(bcc);
            return this;
        }

        public Builder setAttachments(List<? extends MailAttacheEntry> attachments) {
            // The copy also turns a list of a MailAttacheEntry subtype into the builder's own list
            // type.
            this.attachments = new ArrayList<MailAttacheEntry>(attachments);
            return this;
        }

        public Builder setParsingException(Exception parsingException) {
            this.parsingException = parsingException;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setHeaderInfo(HeaderInfo headerInfo) {
            this.headerInfo = headerInfo;
            return this;
        }

        public Builder withHeaderInfo(HeaderInfo headerInfo) {
            return setHeaderInfo(headerInfo);
        }

        public NewMailParameters build() {
            return new NewMailParameters(this);
        }
    }
}
