/*
 * Obtains one attachment of a message, first through a data command placed ahead of the login
 * chain and otherwise over IMAP. If the data command returns a SaveResult without an error, that
 * becomes the OK result, and all remaining commands, login included, are dropped. Otherwise login
 * proceeds, and onStoreReady queues an attachment load command wired to the caller's size
 * observer; that command's status becomes the group result. The same parameters object serves the
 * data command, the IMAP load and createInfo.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapLoadAttachGroup extends ImapCommandGroup implements AttachCommands.AttachInfoProvider {
    private final AttachParams params;
    private final ProgressListener<AttachCommands.Size> observer;
    private final Context context;
    private final MailboxContext account;

    public ImapLoadAttachGroup(Context context, MailboxContext account, String folder,
                               String uid, Attach attach, ProgressListener<AttachCommands.Size> observer) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        this.context = context;
        this.account = account;
        this.observer = observer;
        // The folder is stored as from, and the uid as msgId.
        params = new AttachParams(folder, uid, attach.getFullName(), new MailAttacheEntryVirtual(attach));
        addCommandAtFront(new ImapDataCommand(context, account, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof ImapDataCommand) {
            // Any other outcome, including a SaveResult carrying an error, falls through to the
            // IMAP path.
            if (handled instanceof AttachCommands.SaveResult && ((AttachCommands.SaveResult) handled).getError() == null) {
                setResult(new CommandStatus.OK<>(handled));
                removeAllCommands();
            }
        } else if (cmd instanceof ImapLoadAttachCommand) {
            setResult(handled);
        }
        return handled;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        ImapLoadAttachCommand cmd = new ImapLoadAttachCommand(context, account,
                new ImapLoadAttachCommand.AttachParams(params.getFrom(), params.getMsgId(), params.getEntry()), store);
        // Progress goes straight to the caller's observer; this group does not rescale it.
        cmd.addObserver(observer);
        addCommand(cmd);
    }

    @Override
    public AttachCommands.AttachInfo createInfo() {
        return params;
    }

    /**
     * Read-only parameter holder shared by the data command, the IMAP load and createInfo.
     */
    private static class AttachParams implements AttachCommands.AttachInfo {
        private final String from;
        private final String msgId;
        private final String fileName;
        private final MailAttacheEntry entry;

        private AttachParams(String from, String msgId, String fileName, MailAttacheEntry entry) {
            this.from = from;
            this.msgId = msgId;
            this.fileName = fileName;
            this.entry = entry;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public String getMsgId() {
            return msgId;
        }

        @Override
        public AttachInformation getAttach() {
            // The attachment information is the virtual entry itself.
            return getEntry();
        }

        public MailAttacheEntry getEntry() {
            return entry;
        }
    }
}
