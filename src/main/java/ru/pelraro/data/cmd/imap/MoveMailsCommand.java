/*
 * Reuses ImapMoveAndRetraceCommand, giving it no target folder in the constructor and filling the
 * folder in only once the store is connected. onStoreReady reads the folder from CommonDataManager
 * for the account's profile, sets it, and then lets the base class go on.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves messages to the account's spam folder: the folder the provider's settings name as its spam
 * mailbox (id 950 in the account's folder list), then the move and uid retrace of
 * ImapMoveAndRetraceCommand.
 */
@LogConfig(logLevel = Level.D, logTag = "MoveMailsCommand")
class MoveMailsCommand extends ImapMoveAndRetraceCommand {

    private static final Log LOG = Log.getLog(MoveMailsCommand.class);

    private final Context context;
    private final MailboxContext mailboxContext;

    public MoveMailsCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        super(context, mailboxContext, null, ids);
        this.context = context;
        this.mailboxContext = mailboxContext;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        MailBoxFolder spam = CommonDataManager.from(context).getFolderForProfile(new AccessCallBackHolder(null, null),
                950L, mailboxContext.getProfile());
        // Without the folder the command ends with ERROR and the base onStoreReady is never
        // called, so no move starts.
        if (spam == null) {
            LOG.w("No spam folder in the account's folders");
            abortWith(new ru.pelraro.mailbox.cmd.CommandStatus.ERROR<>());
            return;
        }
        // setFolder must come before the base call, which carries out the move toward whatever
        // folder is set at that point.
        setFolder(spam);
        super.onStoreReady(store);
    }
}
