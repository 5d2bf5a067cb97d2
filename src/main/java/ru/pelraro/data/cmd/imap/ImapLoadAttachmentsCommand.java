/*
 * Downloads a message's attachments to local files as one command group. It first queues a
 * database read of the message content to learn its sender. Once the IMAP store is ready, it
 * queues one load command per entry. Each successful load adds a local-file entry, and the result
 * is set when the last-created load succeeds. Any failure aborts the group with that status. Byte
 * progress from each load is forwarded to this group's observers, tagged with the current
 * attachment's name.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapLoadAttachmentsCommand extends ImapCommandGroup implements ProgressListener<AttachCommands.Size>, MailboxObservable<UploadAttachmentsCommand.ProgressData> {

    private final Context context;
    private final List<MailAttacheEntry> entries;
    private final ImapValuesConverter converter = new ImapValuesConverter();
    /**
     * Sender address from the message content. It is copied into each load's params when that load
     * command is created.
     */
    private String from;
    /**
     * Local-file entries, in the order their loads succeed. The same list object becomes the OK
     * result.
     */
    private final List<MailAttacheEntry> loadedEntries = new ArrayList<MailAttacheEntry>();
    /**
     * Name of the attachment currently loading, used to tag progress events.
     */
    private String fullName;
    /**
     * Declared size of the most recently completed entry, added to each later progress value.
     */
    private long fileSize;
    private final MailboxContext account;
    private final MailboxObservable<UploadAttachmentsCommand.ProgressData> observers = new ObserverList<UploadAttachmentsCommand.ProgressData>();
    /**
     * The load command created last. Its success marks the end of the batch.
     */
    private Command<?, ?> lastCommand;
    /**
     * Maps each load command back to its entry, for the name lookup before it runs and for
     * building the result after.
     */
    private Map<Command<?, ?>, MailAttacheEntry> commandEntries = new HashMap<Command<?, ?>, MailAttacheEntry>();

    public ImapLoadAttachmentsCommand(Context context, MailboxContext account, List<MailAttacheEntry> entries, String messageId) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        this.context = context;
        this.account = account;
        this.entries = entries;
        String login = account.getProfile().getLogin();
        // Without a message id, or with no entries, there is nothing to load. The group is emptied
        // and finishes at once with an empty list.
        if (messageId == null || entries.isEmpty()) {
            removeAllCommands();
            setResult(new CommandStatus.OK<List<MailAttacheEntry>>(Collections.<MailAttacheEntry>emptyList()));
        } else {
            // Placed at the front of the queue, so the sender lookup comes ahead of commands
            // already queued.
            addCommandAtFront(new SelectMailContent(this.context, new SelectMailContent.Params(messageId, login)));
        }
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Load commands are created only here, because each one needs the open store.
        for (MailAttacheEntry entry : entries) {
            addCommand(createLoadCommand(entry, store));
        }
    }

    private Command<?, ?> createLoadCommand(MailAttacheEntry entry, IMAPStore store) {
        final String partId = entry.getPartId();
        // The part id is parsed down to its message's full UID. That UID is converted, and passed
        // to the load params together with the sender and the entry.
        final FullUid fullUid = converter.parsePartId(partId).getFullUid();
        final ImapLoadAttachCommand.AttachParams attachParams = new ImapLoadAttachCommand.AttachParams(from, converter.convert(fullUid), entry);
        ImapLoadAttachCommand command = new ImapLoadAttachCommand(context, account, attachParams, store);
        // This group listens to each load's size updates and turns them into its own progress
        // events.
        command.addObserver(ImapLoadAttachmentsCommand.this);
        lastCommand = command;
        commandEntries.put(command, entry);
        return command;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        final boolean isLoadAttach = command instanceof ImapLoadAttachCommand;
        if (isLoadAttach) {
            // The name is set before the load runs, so progress reported during the load carries
            // this attachment's name.
            fullName = commandEntries.get(command).getFullName();
        }
        T event = super.onExecuteCommand(command, commandContext);
        if (command instanceof SelectMailContent) {
            // Any event from the content lookup is cast to a database response. onMessageLoaded
            // either stores the sender or aborts.
            onMessageLoaded(event, (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) event);
        } else if (isLoadAttach) {
            onAttachLoaded(command, event, (CommandStatus<AttachCommands.SaveResult>) event);
        }
        return event;
    }

    private <T> void onAttachLoaded(Command<?, T> command, T event, CommandStatus<AttachCommands.SaveResult> saveResult) {
        if (event instanceof CommandStatus.OK) {
            final File file = saveResult.getData().getFile();
            MailAttacheEntry entry = commandEntries.get(command);
            // The local entry takes the saved file's actual length, absolute path and URI, and
            // keeps the original name and content id.
            loadedEntries.add(new MailAttacheEntryLocalFile(file.length(), entry.getFullName(), file.getAbsolutePath(),
                    file.toURI().toString(), entry.getCid()));
            // Example: after a load whose entry declares 2000 bytes, a progress value of 300 on
            // the next load is reported as 2300.
            fileSize = ((ImapLoadAttachCommand.AttachParams) ((ImapLoadAttachCommand) command).getParams()).getAttach().getFileSizeInBytes();
            // The result is set only when the last-created load succeeds, and it carries every
            // entry collected so far.
            if (command == lastCommand) {
                setResult(new CommandStatus.OK<List<MailAttacheEntry>>(loadedEntries));
            }
        } else {
            // A failed load aborts the whole group with that load's status.
            abortWith((CommandStatus<?>) event);
        }
    }

    private <T> void onMessageLoaded(T event, AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response) {
        // A missing response, a response with an exception, or no content row aborts the group
        // with an ERROR wrapping the event.
        if (response != null && !response.hasException() && response.getItem() != null) {
            from = response.getItem().getFrom();
        } else {
            abortWith(new CommandStatus.ERROR<T>(event));
        }
    }

    @Override
    public void addObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        observers.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        observers.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<UploadAttachmentsCommand.ProgressData>> getObservers() {
        return observers.getObservers();
    }

    @Override
    public void notifyObservers(UploadAttachmentsCommand.ProgressData result) {
        dispatchObserver(result);
    }

    /**
     * notifyObservers and reportProgress both end here, forwarding to the held observer list.
     */
    public void dispatchObserver(UploadAttachmentsCommand.ProgressData result) {
        observers.notifyObservers(result);
    }

    @Override
    public void updateProgress(AttachCommands.Size data) {
        reportProgress(data);
    }

    public void reportProgress(AttachCommands.Size size) {
        // Progress adds the last completed entry's declared size to the current load's byte count,
        // and pairs it with the current name.
        dispatchObserver(new UploadAttachmentsCommand.ProgressData(fileSize + size.getSize(), fullName));
    }
}
