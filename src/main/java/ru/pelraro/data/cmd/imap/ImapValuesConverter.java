/*
 * Encodes and decodes the string ids this transport uses for IMAP messages and parts. parseUid is
 * the base that findLocation, parse, parsePartId and isValidKey all go through, so any change to
 * the layout must keep createMessageId and parseUid in step. The address helpers format JavaMail
 * addresses for display and are separate from the id handling.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;
import android.text.util.Rfc822Token;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

/**
 * Builds and reads the ids this transport gives IMAP messages and their parts.
 * A message id is "uid:localId:folderFullName" (the folder last, as it may hold any character);
 * a part id is "i.j.k@messageId", the indexes leading from the root part down to the part.
 */
class ImapValuesConverter {

    private static final String SEPARATOR = ":";
    private static final String PART_SEPARATOR = "@";

    public String createMessageId(String folderName, long localId, long uid) {
        // For example, createMessageId("INBOX/a:b", 7, 42) gives "42:7:INBOX/a:b".
        return uid + SEPARATOR + localId + SEPARATOR + folderName;
    }

    public String convert(FullUid fullUid) {
        return createMessageId(fullUid.getFolder(), fullUid.getLocalId(), fullUid.getUid());
    }

    public FullUid parseUid(String messageId) {
        // The limit of 3 keeps any ':' in the folder name inside the last piece, so
        // "42:7:INBOX/a:b" splits into "42", "7" and "INBOX/a:b"; an id with fewer pieces, such as
        // "42:7", is rejected.
        String[] parts = messageId.split(SEPARATOR, 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not an IMAP message id: " + messageId);
        }
        // A non-numeric uid or local id makes Long.parseLong throw NumberFormatException, which is
        // an IllegalArgumentException, so isValidKey rejects such keys as well.
        return new FullUid(parts[2], Long.parseLong(parts[1]), Long.parseLong(parts[0]));
    }

    public MessageLocation findLocation(String messageId) {
        FullUid fullUid = parseUid(messageId);
        return new MessageLocation(fullUid.getFolder(), fullUid.getUid());
    }

    public ImapValues parse(String messageId) {
        FullUid fullUid = parseUid(messageId);
        return new ImapValues(fullUid.getFolder(), fullUid.getUid());
    }

    public String convertPartId(String messageId, List<Integer> path) {
        // The path [0, 2] with the id "42:7:INBOX" gives "0.2@42:7:INBOX"; an empty path gives
        // "@42:7:INBOX".
        return TextUtils.join(".", path) + PART_SEPARATOR + messageId;
    }

    public MessagePartPath parsePartId(String partId) {
        // The split is at the first '@', so the message id, and its folder name, may itself hold
        // '@'; the path before it holds only digits and dots.
        int at = partId.indexOf(PART_SEPARATOR);
        if (at < 0) {
            throw new IllegalArgumentException("Not an IMAP part id: " + partId);
        }
        List<Integer> indexes = new ArrayList<>();
        String path = partId.substring(0, at);
        // An empty path yields an empty index list, where parsing the empty string would throw.
        if (!path.isEmpty()) {
            for (String index : path.split("\\.")) {
                indexes.add(Integer.parseInt(index));
            }
        }
        return new MessagePartPath(parseUid(partId.substring(at + 1)), indexes);
    }

    public MessagePartPath findPartPath(String partId) {
        return parsePartId(partId);
    }

    /**
     * A key is valid when it is a message id of this transport.
     */
    public boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            parseUid(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The addresses as an RFC 822 list, each "Name <address>" or "<address>": the address parser gives a bare
     * address no name, and the reading screen's sender needs one.
     */
    public String addressesToString(Address[] addresses) {
        // A null array gives the empty string rather than a failure.
        if (addresses == null) {
            return "";
        }
        List<String> list = new ArrayList<>();
        for (Address address : addresses) {
            // Rfc822Token builds the text from the personal name and the address; other Address
            // types fall back to their own toString.
            list.add(address instanceof InternetAddress
                    ? new Rfc822Token(((InternetAddress) address).getPersonal(), ((InternetAddress) address).getAddress(), null).toString()
                    : address.toString());
        }
        return TextUtils.join(", ", list);
    }

    public String convertAddresses(Address[] addresses) {
        return addressesToString(addresses);
    }
}
