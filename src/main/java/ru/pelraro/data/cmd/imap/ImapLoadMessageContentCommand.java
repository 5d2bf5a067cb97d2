/*
 * Builds the full display content of one message: bodies, headers, reply lists and attachment
 * entries. loadContent maps the message id to a folder and UID, opens the folder read-only, parses
 * the fetched message into a MessagePartTree, and takes the HTML and plain bodies from it. The
 * HTML body is also run through HtmlFormatter. Flags, subject, from, to and date come from the
 * MailMessage in the params, while CC, BCC and the reply lists are read from the server's message.
 * Attachment entries are built from the same tree, and a finally block closes the folder without
 * expunge.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapLoadMessageContentCommand")
class ImapLoadMessageContentCommand extends ImapCommand {
    private static final Log LOG = Log.getLog(ImapLoadMessageContentCommand.class);
    /**
     * Greedy, and it must match the whole string: "<abc@host>" yields "abc@host".
     */
    private static final Pattern BRACKETED_PATTERN = Pattern.compile("<(.*)>");

    public static class ContentParams {

        private final MailMessage message;

        public ContentParams(MailMessage message) {

            this.message = message;
        }

        public MailMessage getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ContentParams that = (ContentParams) o;

            // Null-safe equality: two params with null messages are equal.
            return !(message != null ? !message.equals(that.message) : that.message != null);
        }

        @Override
        public int hashCode() {
            return message != null ? message.hashCode() : 0;
        }
    }

    private final HtmlFormatter.FormatterParams formatterParams;
    private final Context context;

    @Override
    protected Object executeWithStore(IMAPStore store)
            throws MessagingException, IOException, CancelledException {
        return loadContent(store);
    }

    public ImapLoadMessageContentCommand(Context context, IMAPStore aStore, ContentParams params) {
        super(params, aStore);
        // Formatter settings are derived once per command from the context and reused for each
        // format call.
        formatterParams = new HtmlFormatter.FormatterParams(context);
        this.context = context;
    }

    protected MailMessageContent loadContent(IMAPStore store) throws MessagingException, IOException {
        ImapValuesConverter converter = getValuesConverter();
        String msgId = ((ContentParams) getParams()).getMessage().getId();
        MessageLocation location = converter.findLocation(msgId);
        IMAPFolder folder = (IMAPFolder) store.getFolder(location.getFolderName());
        try {
            folder.open(IMAPFolder.READ_ONLY);

            MailMessage mailMessage = ((ContentParams) getParams()).getMessage();
            IMAPMessage message = (IMAPMessage) folder.getMessageByUID(location.getUid());

            MailMessageContent content = new MailMessageContent();

            MessagePartTree tree = new MessagePartTree(message);
            MessagePartTree.MessageContent messageContent = tree.collectContent();
            content.setBodyHTML(messageContent.getBody());

            content.setBodyPlain(messageContent.getPlainText());
            // Reads the HTML body set just above, so this must follow setBodyHTML.
            content.setFormattedBody(new HtmlFormatter(context, formatterParams).format(content.getBodyHTML()).getResult());
            content.setMailMessageId(mailMessage.getMailMessageId());
            content.setAccount(mailMessage.getAccountName());
            content.setFullDate(mailMessage.getDate().getTime());
            content.setIsRead(!mailMessage.isUnread());
            content.setIsFlagged(mailMessage.isFlagged());
            content.setIsReplied(mailMessage.isReplied());
            content.setIsForwarded(mailMessage.isForwarded());


            content.setSubject(mailMessage.getSubject());
            content.setFrom(mailMessage.getFrom());
            content.setFromFull(mailMessage.getFrom());
            content.setTo(mailMessage.getTo());

            content.setCc(converter.convertAddresses(message.getRecipients(Message.RecipientType.CC)));
            content.setBcc(converter.convertAddresses(message.getRecipients(Message.RecipientType.BCC)));

            // Reply goes to every From address of the server message.
            content.setReplyTo(converter.convertAddresses(message.getFrom()));
            // Reply-all lists are the senders plus TO (or CC) recipients, minus the account's own
            // address.
            content.setReplyAllTo(converter.convertAddresses(
                    getRecipientsExcludingAccount(message, Message.RecipientType.TO)));
            content.setReplyAllCC(converter.convertAddresses(
                    getRecipientsExcludingAccount(message, Message.RecipientType.CC)));

            // Cloud attachments and attach links are not read from IMAP here and start as empty
            // lists.
            content.setAttachmentsCloud(new ArrayList<>());
            content.setAttachLinks(new ArrayList<>());
            content.setAttachments(buildAttachments(tree, content));

            return content;
        } finally {
            closeFolderWithoutExpunge(folder);
        }
    }

    // Senders plus the recipients of the given type, leaving out the account's own address
    private Address[] getRecipientsExcludingAccount(IMAPMessage aMessage, Message.RecipientType aType)
            throws MessagingException {
        List<Address> addresses = new ArrayList<>();
        Address[] from = aMessage.getFrom();
        if (from != null) {
            Collections.addAll(addresses, from);
        }

        Address[] list = aMessage.getRecipients(aType);
        if (list != null) {
            for (Address address : list) {
                if (!((InternetAddress) address).getAddress().equals(((ContentParams) getParams()).message.getAccountName())) {
                    addresses.add(address);
                }
            }
        }
        return addresses.toArray(new Address[addresses.size()]);
    }

    private List<Attach> buildAttachments(MessagePartTree tree, MailMessageContent content) throws MessagingException {
        List<Attach> attaches = new ArrayList<>();
        for (MessagePartTree.PartNode part : tree.getParts()) {
            // A non-inline part with a file name becomes an ATTACHMENT. An inline part, or an
            // image under multipart/related, becomes INLINE only if it has a Content-ID. For
            // example, an unnamed image in multipart/related without a Content-ID is dropped.
            if (!part.isInline() && part.hasFileName()) {
                Attach attach = buildAttach(part, content);
                attach.setDisposition(Attach.Disposition.ATTACHMENT);
                attaches.add(attach);
            } else if (part.isInline() || (part.isMimeType(MimeType.IMAGE) && part.hasAncestorOfType(MimeType.MULTIPART_RELATED))) {
                if (part.hasContentId()) {
                    Attach attach = buildAttach(part, content);
                    attach.setDisposition(Attach.Disposition.INLINE);
                    attach.setCid(extractContentId(part));
                    attaches.add(attach);
                }
            }
        }
        return attaches;
    }

    private String extractContentId(MessagePartTree.PartNode node) throws MessagingException {
        String cid = node.getContentId();
        if (!TextUtils.isEmpty(cid)) {
            Matcher matcher = BRACKETED_PATTERN.matcher(cid);
            // A Content-ID not wrapped in angle brackets, or an empty one, is returned as it is.
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return cid;
    }

    private Attach buildAttach(MessagePartTree.PartNode part, MailMessageContent content) throws MessagingException {
        Attach attach = new Attach();
        attach.setMessageContent(content);
        attach.setAttachName(part.getFileName());
        attach.setAccountName(content.getAccount());
        attach.setAttachBodyLength(part.getSize());
        attach.setAttachContentType(part.getContentType());
        // When no full name results from the file name, the Content-ID is used as the name
        // instead.
        if (attach.getFullName() == null) {
            attach.setAttachName(part.getContentId());
        }
        // The part id is derived from the message id and the part's path in the tree.
        attach.setPartId(getValuesConverter().convertPartId(
                ((ContentParams) getParams()).getMessage().getId(), part.getPath()));
        // Computed last, once the name, account, content and part id of the attach are set.
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, content, attach));
        return attach;
    }
}
