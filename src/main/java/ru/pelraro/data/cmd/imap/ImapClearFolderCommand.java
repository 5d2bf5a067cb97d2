/*
 * Deletes every message in the named folder. It opens the folder read-write, marks messages 1
 * through the current count as DELETED, expunges them, and closes the folder with expunge in a
 * finally block.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.MailCommandResult;

class ImapClearFolderCommand extends ImapCommand<String, MailCommandResult> {

    @Override
    protected MailCommandResult executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return clearFolder(store);
    }

    public ImapClearFolderCommand(String folderName, IMAPStore store) {
        super(folderName, store);
    }

    protected MailCommandResult clearFolder(IMAPStore store) throws MessagingException, IOException {

        IMAPFolder folder = (IMAPFolder) store.getFolder(getParams());
        try {
            folder.open(Folder.READ_WRITE);
            // An empty folder skips setFlags, because the range 1..0 is not a valid message range.
            if(folder.getMessageCount() > 0){
                folder.setFlags(1, folder.getMessageCount(), new Flags(Flags.Flag.DELETED), true);
                folder.expunge();
            }
        } finally {
            // Runs even when flagging or expunge fails. Closing with expunge still removes any
            // messages already marked DELETED.
            closeFolderAndExpunge(folder);
        }
        return new MailCommandResult();
    }

}
