/*
 * Appends a MIME message with given flags to an IMAP folder, running as a command group on top of
 * the inherited IMAP login chain. The folder is either given by name or loaded from the database
 * by id; in the id case the load runs first, and its full name fills folderName before the store
 * is ready. Once login yields a store, onStoreReady queues the append command, and that command's
 * status becomes the group result. Upload progress from the append command arrives through
 * updateProgress, is halved and is re-sent to the group's own observers.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.Timestamp;

class ImapAppendMessageGroup extends ImapCommandGroup implements ProgressListener<UploadAttachmentsCommand.ProgressData>, MailboxObservable<UploadAttachmentsCommand.ProgressData> {

    private final MimeMessage message;
    /**
     * Copy of the caller's flags, turned into a javax.mail Flags set only when the store is ready.
     */
    private final Flags.Flag[] rawFlags;
    /**
     * Listeners registered on this group; both unscaled and halved progress events are delivered
     * through this list.
     */
    private final MailboxObservable<UploadAttachmentsCommand.ProgressData> attachObservers
            = new ObserverList<>();
    /**
     * Null until the folder load finishes when the id constructor is used; read by onStoreReady
     * and getFolderName.
     */
    private String folderName;

    @Override
    public void notifyObservers(UploadAttachmentsCommand.ProgressData data) {
        // Passes the data through unchanged, unlike updateProgress.
        notifyAttachObservers(data);
    }

    @Override
    public void updateProgress(UploadAttachmentsCommand.ProgressData data) {
        // Called by the append command, which receives this group as its listener in onStoreReady.
        scaleProgress(data);
    }

    public ImapAppendMessageGroup(Context context, long folderId, MimeMessage message,
                                  Flags.Flag[] flags, String login, Timestamp timestamp) {
        super(context, login, timestamp);
        this.message = message;
        // A null flags array throws here, at construction.
        this.rawFlags = Arrays.copyOf(flags, flags.length);
        TaggedValue<Long> value = new TaggedValue<Long>(folderId, login);
        LoadFolderDirect folderDirect = new LoadFolderDirect(context, value);
        // Placed at the front so the folder lookup runs before the login steps queued by the
        // superclass constructor, and folderName is set when onStoreReady reads it.
        addCommandAtFront(folderDirect);
    }

    public ImapAppendMessageGroup(Context context, String folderName, MimeMessage message,
                                  Flags.Flag[] flags, String login, Timestamp timestamp) {
        super(context, login, timestamp);
        this.message = message;
        this.rawFlags = Arrays.copyOf(flags, flags.length);
        this.folderName = folderName;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        // The superclass runs first, so login-chain handling and error aborts happen before the
        // folder and append results are inspected here.
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof LoadFolderDirect) {
            AsyncDbHandler.CommonResponse<MailBoxFolder, ?> response =
                    (AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) handled;
            long folderId = ((LoadFolderDirect) cmd).getParams().getValue();
            if (response != null && !response.hasException()) {
                MailBoxFolder folder = (MailBoxFolder) response.getObj();
                if (folder != null) {
                    folderName = folder.getFullName();
                    if (folderName == null) {
                        // A folder row without a full name cannot be targeted, so the group stops
                        // with a generic error.
                        abortWith(new CommandStatus.ERROR());
                    }
                } else {
                    // Overridable: the default aborts, while a subclass can treat a missing folder
                    // as success.
                    onFolderMissing(folderId);
                }
            } else {
                abortWith(new CommandStatus.ERROR(response));
            }
        } else if (cmd instanceof ImapAppendMessageToFolderCommand) {
            // The append command's status becomes the group result.
            setResult(handled);
        }
        return handled;
    }

    protected void onFolderMissing(long folderId) {
        abortWith(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        Flags flags = new Flags();
        for (Flags.Flag flag : rawFlags) {
            flags.add(flag);
        }
        ImapAppendMessageToFolderCommand.AppendParams params =
                new ImapAppendMessageToFolderCommand.AppendParams(message, folderName, flags);
        addCommand(new ImapAppendMessageToFolderCommand(params, store, this));
    }

    public MimeMessage getMessage() {
        return message;
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public void addObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        attachObservers.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        attachObservers.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<UploadAttachmentsCommand.ProgressData>> getObservers() {
        return attachObservers.getObservers();
    }

    public void notifyAttachObservers(final UploadAttachmentsCommand.ProgressData data) {
        attachObservers.notifyObservers(data);
    }

    public void scaleProgress(final UploadAttachmentsCommand.ProgressData data) {
        // Integer halving: progress 80 becomes 40 and 5 becomes 2; the attachment name is kept and
        // false is passed as the third argument.
        long scaledProgress = data.getProgress() / 2;
        notifyAttachObservers(new UploadAttachmentsCommand.ProgressData(
                scaledProgress, data.getAttachName(), false
        ));
    }
}
