package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Helpers for working with IMAP folders.
 */
@LogConfig(logTag = "ImapUtils")
class ImapUtils {

    private static final Log LOG = Log.getLog(ImapUtils.class);

    /**
     * Fetch messages but ignore messages that are not found in folder.
     *
     * @param uids uids of messages
     * @return fetched messages found in folder.
     */
    static Message[] fetchMessagesByUid(IMAPFolder imapFolder, long[] uids) throws MessagingException {
        // Folders return null entries for uids that are not present; the result keeps the order of
        // the found ones and can be shorter than uids, down to empty.
        Message[] messages = imapFolder.getMessagesByUID(uids);
        List<Message> foundMessages = new ArrayList<>(messages.length);
        for (int i = 0; i < messages.length; i++) {
            Message message = messages[i];
            if (message != null) {
                foundMessages.add(message);
            } else {
                // uids[i] matches messages[i] because the returned array follows the order of the
                // requested uids.
                LOG.w("Message with uid " + uids[i] + " not found in folder " + imapFolder.getFullName());
            }
        }
        return foundMessages.toArray(new Message[foundMessages.size()]);
    }
}
