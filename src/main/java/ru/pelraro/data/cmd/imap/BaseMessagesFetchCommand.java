/*
 * Provides IMAP message fetching for subclasses: batch prefetch of message data through
 * FetchProfile, and conversion of IMAPMessage objects into MailMessage entities. The small fetch
 * helpers request only the UID and/or INTERNALDATE. fetchMessages requests every item that
 * convertMessage then reads (UID, internal date, flags, envelope, content info, and the X-Priority
 * and Date headers) in one folder.fetch call before converting. Conversion also parses priority
 * from the X-Priority header and decides on attachments by walking the MIME multipart tree
 * recursively.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.UIDFolder;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;

abstract class BaseMessagesFetchCommand<P, V> extends ImapCommand<P, V> {

    /**
     * Matches a whole header value that starts with a digit and captures only that first digit.
     * For example, "3 (Normal)" gives 3, and "10" gives 1.
     */
    private static final Pattern priorityPattern = Pattern.compile("(\\d).*");

    public BaseMessagesFetchCommand(P params, IMAPStore store) {
        super(params, store);
    }

    /**
     * Folder.fetch requires an open folder, so every helper here assumes the caller has opened it
     * first.
     */
    protected void fetchUidAndInternalDate(Folder folder, Message[] messages) throws MessagingException {
        FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        folder.fetch(messages, fetchProfile);
    }

    protected void fetchInternalDate(Folder folder, Message[] messages) throws MessagingException {
        FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        folder.fetch(messages, fetchProfile);
    }

    protected void fetchUid(Folder folder, Message[] messages) throws MessagingException {
        FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages, fetchProfile);
    }


    /**
     * The requested items mirror what convertMessage reads. Dropping one can make the conversion
     * go back to the server for each message.
     */
    protected List<MailMessage> fetchMessages(Folder folder, MailBoxFolder folderEntity, Message[] messages) throws MessagingException {
        FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        fetchProfile.add(IMAPFolder.FetchProfileItem.FLAGS);
        fetchProfile.add(IMAPFolder.FetchProfileItem.ENVELOPE);
        fetchProfile.add(IMAPFolder.FetchProfileItem.CONTENT_INFO);
        fetchProfile.add("X-Priority");
        fetchProfile.add("Date");
        folder.fetch(messages, fetchProfile);
        return convertMessages(messages, folderEntity);
    }

    private List<MailMessage> convertMessages(Message[] messages, MailBoxFolder folder) throws MessagingException {
        // The result keeps the order of the input array, one entry per message.
        List<MailMessage> result = new ArrayList<>(messages.length);
        for (Message message : messages) {
            // The cast requires the messages to come from an IMAP folder, otherwise a
            // ClassCastException is thrown.
            result.add(convertMessage((IMAPMessage) message, folder));
        }
        return result;
    }

    private MailMessage convertMessage(IMAPMessage msg, MailBoxFolder folder) throws MessagingException {
        ImapValuesConverter converter = getValuesConverter();
        MailMessage out = new MailMessage();
        Date sent = msg.getSentDate();
        IMAPFolder msgFolder = (IMAPFolder) msg.getFolder();
        // If the message has no sent date, its received (internal) date is used instead.
        if (sent != null) {
            out.setDate(sent);
        } else {
            out.setDate(msg.getReceivedDate());
        }
        // The id is built from the folder's full name, the internal date in milliseconds and the
        // UID. getReceivedDate must be non-null here, which the INTERNALDATE fetch supplies.
        out.setId(converter.createMessageId(msgFolder.getFullName(), msg.getReceivedDate().getTime(), msgFolder.getUID(msg)));
        out.setAccountName(folder.getAccountName());
        out.setFolderId(folder.getId());
        // A missing subject becomes an empty string, and any other subject is trimmed.
        out.setSubject(msg.getSubject() == null ? "" : msg.getSubject().trim());
        out.setFrom(converter.addressesToString(msg.getFrom()));
        out.setTo(converter.addressesToString(msg.getRecipients(Message.RecipientType.TO)));
        // Unread is the inverse of the SEEN flag.
        out.setUnread(!msg.isSet(Flags.Flag.SEEN));
        out.setFlagged(msg.isSet(Flags.Flag.FLAGGED));
        out.setReplied(msg.isSet(Flags.Flag.ANSWERED));
        out.setPriority(parsePriority(msg));
        out.setHasAttaches(hasAttachments(msg));
        out.setMetaData("{From BaseMessagesFetchCommand}");
        return out;
    }

    /**
     * Only the first X-Priority value is looked at. The result stays NORMAL when the header is
     * absent or empty, or when the value does not start with a digit; otherwise the digit is
     * mapped by MailPriority.PriorityParser.
     */
    private MailPriority parsePriority(IMAPMessage message) throws MessagingException {
        MailPriority result = MailPriority.NORMAL;
        String[] header = message.getHeader("X-Priority");
        if (header != null && header.length > 0) {
            Matcher matcher = priorityPattern.matcher(header[0]);
            if (matcher.matches()) {
                int priorityValue = Integer.parseInt(matcher.group(1));
                result = new MailPriority.PriorityParser().fromHeaderValue(priorityValue);
            }
        }
        return result;
    }

    /**
     * A non-multipart message always reports no attachments. A MessagingException while reading
     * the content also yields false, while an IOException is rethrown wrapped in a
     * MessagingException.
     */
    public boolean hasAttachments(Message message) throws MessagingException {
        try {
            if (message.isMimeType(MimeType.MULTIPART.toString())) {
                Multipart multipart = (Multipart) message.getContent();
                return hasAttachmentsIn(multipart);
            }
        } catch (MessagingException e) {
            return false;
        } catch (IOException e) {
            throw new MessagingException("Cannot get content of message", e);
        }
        return false;
    }

    private boolean hasAttachmentsIn(Multipart multipart) throws MessagingException, IOException {
        // Stops at the first part that has an attachment, so a large tree is only walked until the
        // first hit.
        for (int i = 0; i < multipart.getCount(); ++i) {
            BodyPart part = multipart.getBodyPart(i);
            if (hasAttachmentsInPart(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A nested multipart is searched recursively. A leaf part counts only when its disposition is
     * "attachment" (case ignored) and it has a non-empty file name, so inline parts with a file
     * name do not count.
     */
    private boolean hasAttachmentsInPart(BodyPart part) throws IOException, MessagingException {
        if (part.isMimeType(MimeType.MULTIPART.toString())) {
            Multipart multipart = (Multipart) part.getContent();
            return hasAttachmentsIn(multipart);
        } else {
            return "attachment".equalsIgnoreCase(part.getDisposition()) && !TextUtils.isEmpty(part.getFileName());
        }
    }
}
