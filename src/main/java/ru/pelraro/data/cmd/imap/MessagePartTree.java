/*
 * Flattens a MIME message into a list of nodes in depth-first order, each keeping its parent and
 * its index path from the root, then picks the displayable body from that list. The constructor
 * walks the whole tree once, while findParts and collectContent only filter the stored list.
 * MessageContent gathers the chosen HTML, plain text and inline HTML parts into one body string.
 * PartNode rewrites the nonstandard "7-bit" and "8-bit" transfer encoding names on IMAP body parts
 * before their content is decoded.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.imap.protocol.BODYSTRUCTURE;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

class MessagePartTree {

    /**
     * Filled once by the constructor and returned live by getParts, so a caller's changes affect
     * later findParts and collectContent results.
     */
    private List<PartNode> parts = new LinkedList<>();

    public MessagePartTree(Message message) throws IOException, MessagingException {
        // The root gets path [0], and each child appends its index. A multipart root with two
        // children gives [0], [0, 0] and [0, 1], and a part under the second child gets [0, 1, 0].
        buildTree(message, Collections.singletonList(0), null);
    }

    private void buildTree(Part part, List<Integer> path, PartNode parent) throws MessagingException, IOException {
        // The node is added before its children are visited, so a parent always precedes its
        // descendants in parts. Each child path is a new list, so siblings never share one.
        final PartNode partNode = new PartNode(parent, path, part);
        parts.add(partNode);
        if(part.isMimeType(MimeType.MULTIPART.toString())) {
            // For a multipart part, getContent yields the Multipart whose body parts are recursed
            // into.
            Multipart multipart = (Multipart)part.getContent();
            for(int i = 0; i < multipart.getCount(); i++) {
                ArrayList<Integer> newPath = new ArrayList<>(path.size() + 1);
                newPath.addAll(path);
                newPath.add(i);
                buildTree(multipart.getBodyPart(i), newPath, partNode);
            }
        }
    }

    public List<PartNode> getParts() {
        return parts;
    }

    public List<PartNode> findParts(MimeType type) throws MessagingException {
        List<PartNode> partsOfType = new LinkedList<>();
        for(PartNode partNode : parts) {
            if(partNode.isMimeType(type)) {
                partsOfType.add(partNode);
            }
        }
        return partsOfType;
    }

    public MessageContent collectContent() throws MessagingException, IOException {
        MessageContent content = new MessageContent();
        // If the message contains any multipart/alternative part, only text parts beneath one can
        // become the body. Without one, any text part that is neither named nor an attachment
        // qualifies.
        boolean hasMultipartAlternatives = !findParts(MimeType.MULTIPART_ALTERNATIVE).isEmpty();
        for(PartNode partNode : findParts(MimeType.TEXT)) {
            if((!hasMultipartAlternatives || partNode.hasAncestorOfType(MimeType.MULTIPART_ALTERNATIVE)) &&
                    !partNode.hasFileName() && !partNode.isAttachment()) {
                // Each match overwrites the HTML or plain slot, so among several candidates of one
                // type the last in tree order wins. An alternative holding text/plain then
                // text/html fills both slots.
                content.setBodyPart(partNode);
            }
            else if(partNode.isMimeType(MimeType.TEXT_HTML) && partNode.isInline() && partNode.hasFileName()) {
                // Text parts that fail the body test are kept only if they are named inline
                // text/html; all others are dropped.
                content.addInlinePart(partNode);
            }
        }
        return content;
    }

    /**
     * Holds at most one HTML body and one plain body, plus any number of inline HTML fragments in
     * the order they were added.
     */
    public static class MessageContent {

        private String html;
        private String plain;
        private final List<String> inlineParts = new ArrayList<>();

        public MessageContent() {

        }

        private String getPrimaryBody() {
            // HTML is used when non-empty, trimmed. Otherwise the trimmed plain text is used with
            // its line ends turned into <br/>, so "a\r\nb" becomes "a<br/>b". With neither, the
            // result is an empty string.
            return TextUtils.isEmpty(html) ? convertLineBreaks(getPlainText()) : html.trim();
        }

        public String getPlainText() {
            return TextUtils.isEmpty(plain) ? "" : plain.trim();
        }

        public String getBody() {
            if(inlineParts.isEmpty()) {
                return getPrimaryBody();
            }
            else {
                // Inline fragments follow the body, each preceded by <p/>. Body "B" with fragments
                // "X" and "Y" gives "B<p/>X<p/>Y".
                return getPrimaryBody() + "<p/>" + TextUtils.join("<p/>", inlineParts);
            }
        }

        public void addInlinePart(PartNode part) throws IOException, MessagingException {
            // The cast requires the decoded content of the part to be a String.
            inlineParts.add((String) part.getContent());
        }

        public void setBodyPart(PartNode part) throws MessagingException, IOException {
            if(part.isMimeType(MimeType.TEXT_HTML)) {
                html = (String)part.getContent();
            }
            else {
                plain = (String)part.getContent();
            }
        }

        private String convertLineBreaks(String text) {
            // CRLF is tried first, so a Windows line end becomes one <br/> rather than two.
            return text.replaceAll("(\r\n)|\n|\r", "<br/>");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MessageContent that = (MessageContent) o;

            // Equality and hashCode use only html and plain, so two contents that differ only in
            // inline parts are equal.
            if (html != null ? !html.equals(that.html) : that.html != null) return false;
            if (plain != null ? !plain.equals(that.plain) : that.plain != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = html != null ? html.hashCode() : 0;
            result = 31 * result + (plain != null ? plain.hashCode() : 0);
            return result;
        }
    }

    public static class PartNode {

        private final PartNode parent;
        private final List<Integer> path;
        private final Part part;

        public PartNode(PartNode parent, List<Integer> path, Part part) {
            this.parent = parent;
            this.path = path;
            this.part = part;
        }

        public List<Integer> getPath() {
            return path;
        }

        protected Object getContent() throws MessagingException, IOException {
            // IMAP parts get their encoding name corrected first, because decoding reads the
            // encoding from the part's BODYSTRUCTURE.
            if (part instanceof IMAPBodyPart) {
                fixEncoding((IMAPBodyPart) part);
            }
            return part.getContent();
        }

        public boolean isMimeType(MimeType mimeType) throws MessagingException {
            return part.isMimeType(mimeType.toString());
        }

        public boolean hasAncestorOfType(MimeType type) throws MessagingException {
            // The walk starts at the parent, so a node never counts as its own ancestor. It stops
            // after the root, whose parent is null.
            PartNode p = parent;
            while(p != null) {
                if(p.isMimeType(type)) {
                    return true;
                }
                p = p.parent;
            }
            return false;
        }

        public boolean isInline() throws MessagingException {
            // Disposition checks ignore case. A part with no disposition is neither inline nor an
            // attachment.
            return "inline".equalsIgnoreCase(part.getDisposition());
        }

        public boolean isAttachment() throws MessagingException {
            return "attachment".equalsIgnoreCase(part.getDisposition());
        }

        public boolean hasFileName() throws MessagingException {
            return !TextUtils.isEmpty(part.getFileName());
        }

        private void fixEncoding(IMAPBodyPart bodyPart) throws MessagingException {
            String encoding = bodyPart.getEncoding();
            if (TextUtils.isEmpty(encoding)) {
                return;
            }
            switch (encoding) {
                // Only these two spellings are rewritten, to the standard "7bit" and "8bit". Empty
                // or other encodings are left unchanged.
                case "7-bit":
                    setEncoding(bodyPart, "7bit");
                    break;
                case "8-bit":
                    setEncoding(bodyPart, "8bit");
                    break;
                default:
                    break;
            }
        }

        private void setEncoding(IMAPBodyPart bodyPart, String encoding) {
            try {
                // The private BODYSTRUCTURE field is reached by reflection and its encoding is
                // replaced in place, so every later read of this part's encoding sees the new
                // value. If the field cannot be reached, the encoding stays as it was.
                Field bs = IMAPBodyPart.class.getDeclaredField("bs");
                bs.setAccessible(true);
                BODYSTRUCTURE bodyStructure = (BODYSTRUCTURE) bs.get(bodyPart);
                bodyStructure.encoding = encoding;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                //Uncritical
            }
        }

        public String getFileName() throws MessagingException {
            return part.getFileName();
        }

        public long getSize() throws MessagingException {
            return part.getSize();
        }

        public String getContentType() throws MessagingException {
            return part.getContentType();
        }

        public boolean hasContentId() throws MessagingException {
            return !TextUtils.isEmpty(getContentId());
        }

        public String getContentId() throws MessagingException {
            // Content-ID is read only from IMAP body parts. Any other Part reports null, so
            // hasContentId returns false for it.
            if (part instanceof IMAPBodyPart) {
                return ((IMAPBodyPart) part).getContentID();
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            String contentType = "no-content-type";
            try {
                contentType = getContentType();
            } catch (MessagingException e) {
                // ignore
            }
            // Prints the path joined by colons and then the content type, for example "0:1:0
            // text/plain; charset=utf-8".
            return TextUtils.join(":", getPath()) + " " + contentType;
        }
    }
}
