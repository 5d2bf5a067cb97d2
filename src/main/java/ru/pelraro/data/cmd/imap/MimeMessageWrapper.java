/*
 * Forwards nearly every MimeMessage operation to a wrapped message, so callers get an object of
 * this subclass whose headers, content, flags and folder data are all those of the original. The
 * only state the wrapper keeps is the reference to the original. Reads and writes both go straight
 * through, so a setter called on the wrapper changes the original. Methods of MimeMessage and
 * Message that are not overridden here act on the wrapper's own inherited fields, which the
 * session constructor leaves as an empty message.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SearchTerm;

/**
 * Package-private, so only code in this package can wrap messages.
 */
class MimeMessageWrapper extends MimeMessage {

    /**
     * Target of all the forwarding below. It is set once in the constructor and never replaced, so
     * one wrapper always speaks for one message.
     */
    private final MimeMessage originalMessage;

    public MimeMessageWrapper(MimeMessage originalMessage) {
        // The superclass gets the original's session, so inherited code that reads the session
        // field sees the same session that getSession reports. The wrapper's own header and
        // content fields start empty, and this class never fills them. A null originalMessage
        // fails here with a NullPointerException.
        super(originalMessage.getSession());
        this.originalMessage = originalMessage;
    }

    /**
     * From, Sender and the recipient methods below read and edit the original's address headers,
     * so a change made through the wrapper is visible to anyone holding the original.
     */
    @Override
    public Address[] getFrom() throws MessagingException {
        return originalMessage.getFrom();
    }

    @Override
    public void setFrom(Address address) throws MessagingException {
        originalMessage.setFrom(address);
    }

    @Override
    public void setFrom(String address) throws MessagingException {
        originalMessage.setFrom(address);
    }

    @Override
    public void setFrom() throws MessagingException {
        // The default address is taken from the original's session, which is also the session the
        // wrapper reports.
        originalMessage.setFrom();
    }

    @Override
    public void addFrom(Address[] addresses) throws MessagingException {
        originalMessage.addFrom(addresses);
    }

    @Override
    public Address getSender() throws MessagingException {
        return originalMessage.getSender();
    }

    @Override
    public void setSender(Address address) throws MessagingException {
        originalMessage.setSender(address);
    }

    @Override
    public Address[] getRecipients(Message.RecipientType type) throws MessagingException {
        return originalMessage.getRecipients(type);
    }

    /**
     * Recipient types are combined by the original's own implementation, so the result agrees with
     * calling getRecipients for each type.
     */
    @Override
    public Address[] getAllRecipients() throws MessagingException {
        return originalMessage.getAllRecipients();
    }

    @Override
    public void setRecipients(Message.RecipientType type, Address[] addresses) throws MessagingException {
        originalMessage.setRecipients(type, addresses);
    }

    /**
     * The original parses the string form, so a malformed address list throws from there.
     */
    @Override
    public void setRecipients(Message.RecipientType type, String addresses) throws MessagingException {
        originalMessage.setRecipients(type, addresses);
    }

    @Override
    public void addRecipients(Message.RecipientType type, Address[] addresses) throws MessagingException {
        originalMessage.addRecipients(type, addresses);
    }

    @Override
    public void addRecipients(Message.RecipientType type, String addresses) throws MessagingException {
        originalMessage.addRecipients(type, addresses);
    }

    @Override
    public Address[] getReplyTo() throws MessagingException {
        return originalMessage.getReplyTo();
    }

    @Override
    public void setReplyTo(Address[] addresses) throws MessagingException {
        originalMessage.setReplyTo(addresses);
    }

    /**
     * The original decodes or parses the subject, the dates and the descriptive headers, so
     * charset handling follows the original.
     */
    @Override
    public String getSubject() throws MessagingException {
        return originalMessage.getSubject();
    }

    @Override
    public void setSubject(String subject) throws MessagingException {
        originalMessage.setSubject(subject);
    }

    @Override
    public void setSubject(String subject, String charset) throws MessagingException {
        originalMessage.setSubject(subject, charset);
    }

    @Override
    public Date getSentDate() throws MessagingException {
        return originalMessage.getSentDate();
    }

    @Override
    public void setSentDate(Date date) throws MessagingException {
        originalMessage.setSentDate(date);
    }

    /**
     * Returns the original's value. A plain MimeMessage reports null here, while a folder-backed
     * subclass may supply a date.
     */
    @Override
    public Date getReceivedDate() throws MessagingException {
        return originalMessage.getReceivedDate();
    }

    /**
     * Size and line count come from the original, and MimeMessage returns -1 when either is
     * unknown.
     */
    @Override
    public int getSize() throws MessagingException {
        return originalMessage.getSize();
    }

    @Override
    public int getLineCount() throws MessagingException {
        return originalMessage.getLineCount();
    }

    /**
     * Type checks such as isMimeType read the original's headers, so the wrapper's empty inherited
     * headers never affect them.
     */
    @Override
    public String getContentType() throws MessagingException {
        return originalMessage.getContentType();
    }

    @Override
    public boolean isMimeType(String mimeType) throws MessagingException {
        return originalMessage.isMimeType(mimeType);
    }

    @Override
    public String getDisposition() throws MessagingException {
        return originalMessage.getDisposition();
    }

    @Override
    public void setDisposition(String disposition) throws MessagingException {
        originalMessage.setDisposition(disposition);
    }

    @Override
    public String getEncoding() throws MessagingException {
        return originalMessage.getEncoding();
    }

    @Override
    public String getContentID() throws MessagingException {
        return originalMessage.getContentID();
    }

    @Override
    public void setContentID(String cid) throws MessagingException {
        originalMessage.setContentID(cid);
    }

    @Override
    public String getContentMD5() throws MessagingException {
        return originalMessage.getContentMD5();
    }

    @Override
    public void setContentMD5(String md5) throws MessagingException {
        originalMessage.setContentMD5(md5);
    }

    @Override
    public String getDescription() throws MessagingException {
        return originalMessage.getDescription();
    }

    @Override
    public void setDescription(String description) throws MessagingException {
        originalMessage.setDescription(description);
    }

    @Override
    public void setDescription(String description, String charset) throws MessagingException {
        originalMessage.setDescription(description, charset);
    }

    @Override
    public String[] getContentLanguage() throws MessagingException {
        return originalMessage.getContentLanguage();
    }

    @Override
    public void setContentLanguage(String[] languages) throws MessagingException {
        originalMessage.setContentLanguage(languages);
    }

    @Override
    public String getMessageID() throws MessagingException {
        return originalMessage.getMessageID();
    }

    @Override
    public String getFileName() throws MessagingException {
        return originalMessage.getFileName();
    }

    @Override
    public void setFileName(String filename) throws MessagingException {
        originalMessage.setFileName(filename);
    }

    /**
     * The streams, data handler and content below all come from the original, so decoding and any
     * fetching happen on its side; the wrapper keeps no copy of the body.
     */
    @Override
    public InputStream getInputStream() throws IOException, MessagingException {
        return originalMessage.getInputStream();
    }

    @Override
    public InputStream getRawInputStream() throws MessagingException {
        return originalMessage.getRawInputStream();
    }

    @Override
    public DataHandler getDataHandler() throws MessagingException {
        return originalMessage.getDataHandler();
    }

    @Override
    public Object getContent() throws IOException, MessagingException {
        return originalMessage.getContent();
    }

    /**
     * Content setters replace the original's body, not the wrapper's.
     */
    @Override
    public void setDataHandler(DataHandler handler) throws MessagingException {
        originalMessage.setDataHandler(handler);
    }

    @Override
    public void setContent(Object content, String type) throws MessagingException {
        originalMessage.setContent(content, type);
    }

    @Override
    public void setText(String text) throws MessagingException {
        originalMessage.setText(text);
    }

    @Override
    public void setText(String text, String charset) throws MessagingException {
        originalMessage.setText(text, charset);
    }

    @Override
    public void setText(String text, String charset, String subtype) throws MessagingException {
        originalMessage.setText(text, charset, subtype);
    }

    @Override
    public void setContent(Multipart content) throws MessagingException {
        originalMessage.setContent(content);
    }

    /**
     * The original builds the reply and returns it as its own type, not wrapped. With setAnswered
     * true, the ANSWERED flag is set on the original.
     */
    @Override
    public Message reply(boolean replyToAll) throws MessagingException {
        return originalMessage.reply(replyToAll);
    }

    @Override
    public Message reply(boolean replyToAll, boolean setAnswered) throws MessagingException {
        return originalMessage.reply(replyToAll, setAnswered);
    }

    /**
     * Writes the original's headers and body. Because the wrapper's own header fields are empty,
     * this forwarding is what makes serialisation carry the real message.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        originalMessage.writeTo(os);
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        originalMessage.writeTo(os, ignoreList);
    }

    /**
     * All header reads, writes and enumerations work on the original's header list.
     */
    @Override
    public String[] getHeader(String name) throws MessagingException {
        return originalMessage.getHeader(name);
    }

    @Override
    public String getHeader(String name, String delimiter) throws MessagingException {
        return originalMessage.getHeader(name, delimiter);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        originalMessage.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        originalMessage.addHeader(name, value);
    }

    @Override
    public void removeHeader(String name) throws MessagingException {
        originalMessage.removeHeader(name);
    }

    @Override
    public Enumeration getAllHeaders() throws MessagingException {
        return originalMessage.getAllHeaders();
    }

    @Override
    public Enumeration getMatchingHeaders(String[] names) throws MessagingException {
        return originalMessage.getMatchingHeaders(names);
    }

    @Override
    public Enumeration getNonMatchingHeaders(String[] names) throws MessagingException {
        return originalMessage.getNonMatchingHeaders(names);
    }

    @Override
    public void addHeaderLine(String line) throws MessagingException {
        originalMessage.addHeaderLine(line);
    }

    @Override
    public Enumeration getAllHeaderLines() throws MessagingException {
        return originalMessage.getAllHeaderLines();
    }

    @Override
    public Enumeration getMatchingHeaderLines(String[] names) throws MessagingException {
        return originalMessage.getMatchingHeaderLines(names);
    }

    @Override
    public Enumeration getNonMatchingHeaderLines(String[] names) throws MessagingException {
        return originalMessage.getNonMatchingHeaderLines(names);
    }

    /**
     * Flag reads and changes apply to the original's flags. The original's class decides what a
     * change does beyond that, such as reaching a server folder.
     */
    @Override
    public Flags getFlags() throws MessagingException {
        return originalMessage.getFlags();
    }

    @Override
    public boolean isSet(Flags.Flag flag) throws MessagingException {
        return originalMessage.isSet(flag);
    }

    @Override
    public void setFlags(Flags flag, boolean set) throws MessagingException {
        originalMessage.setFlags(flag, set);
    }

    /**
     * Updates the original's derived headers; the wrapper's inherited headers stay untouched.
     */
    @Override
    public void saveChanges() throws MessagingException {
        originalMessage.saveChanges();
    }

    /**
     * Overridden so the session always comes from the original, which is also what the constructor
     * passed to the superclass.
     */
    @Override
    public Session getSession() {
        return originalMessage.getSession();
    }

    @Override
    public void setRecipient(Message.RecipientType type, Address address) throws MessagingException {
        originalMessage.setRecipient(type, address);
    }

    @Override
    public void addRecipient(Message.RecipientType type, Address address) throws MessagingException {
        originalMessage.addRecipient(type, address);
    }

    @Override
    public void setFlag(Flags.Flag flag, boolean set) throws MessagingException {
        originalMessage.setFlag(flag, set);
    }

    /**
     * Message number, folder and expunged state describe the original's place in its folder; the
     * wrapper itself is never added to a folder.
     */
    @Override
    public int getMessageNumber() {
        return originalMessage.getMessageNumber();
    }

    @Override
    public Folder getFolder() {
        return originalMessage.getFolder();
    }

    @Override
    public boolean isExpunged() {
        return originalMessage.isExpunged();
    }

    /**
     * Search terms are evaluated against the original, so filtering a wrapper gives the same
     * answer as filtering the message it wraps.
     */
    @Override
    public boolean match(SearchTerm term) throws MessagingException {
        return originalMessage.match(term);
    }
}
