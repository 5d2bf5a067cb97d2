package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves messages to the account's spam folder: the server folder marked \Junk, found once the
 * store is ready, then the move and uid retrace of ImapMoveAndRetraceCommand.
 */
@LogConfig(logLevel = Level.D, logTag = "MoveMailsCommand")
class MoveMailsCommand extends ImapMoveAndRetraceCommand {

    private static final Log LOG = Log.getLog(MoveMailsCommand.class);

    private final String login;

    public MoveMailsCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        super(context, mailboxContext, null, ids);
        login = MailboxUtils.getLogin(mailboxContext);
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        String spamName = findSpamFolder(store);
        if (spamName == null) {
            LOG.w("No spam folder on the server");
            abortWith(new ru.pelraro.mailbox.cmd.CommandStatus.ERROR<>());
            return;
        }
        MailBoxFolder spam = new MailBoxFolder();
        spam.setId(950L);
        spam.setFullName(spamName);
        spam.setAccountName(login);
        setFolder(spam);
        super.onStoreReady(store);
    }

    private static String findSpamFolder(IMAPStore store) {
        try {
            for (Folder folder : store.getDefaultFolder().list("*")) {
                for (String attribute : ((IMAPFolder) folder).getAttributes()) {
                    if ("\\Junk".equalsIgnoreCase(attribute)) {
                        return folder.getFullName();
                    }
                }
            }
        } catch (MessagingException e) {
            LOG.e("Unable to list folders", e);
        }
        return null;
    }
}
