/*
 * Downloads the attachments of one stored message ahead of time, within an optional byte budget.
 * The constructor queues a content lookup when storage is available. That lookup supplies the
 * sender and message id and queues SelectAttachments, whose list fills pendingAttachments.
 * Attachments are then fetched one at a time: each ServerAttachCommand result adds the downloaded
 * file lengths to downloadedBytes and shrinks the budget before the next attachment is taken. The
 * result is OK with the byte count, or a NOT_EXECUTED subtype when the content or the attachment
 * list cannot be read.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.ServerAttachCommand;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MailAttachmentsPrefetch")
public class MailAttachmentsPrefetch extends PrefetchCommand {

    private static final Log LOG = Log.getLog(MailAttachmentsPrefetch.class);
    private String messageId;
    /**
     * The remaining byte budget. -1 means no limit; when limited, it shrinks after each download.
     */
    private long sizeLimit;
    /**
     * The running sum of downloaded file lengths, reported as the OK result's data.
     */
    private long downloadedBytes = 0;
    private String sender;
    /**
     * Attachments still to consider, taken from the front of the list.
     */
    private List<Attach> pendingAttachments;
    private final boolean unlimited;
    private final Context context;

    public MailAttachmentsPrefetch(Context context, MailboxContext profile, String currentMessageId, long approxLimit) {
        super(context, profile);
        this.context = context;
        pendingAttachments = Collections.synchronizedList(new ArrayList<Attach>());
        this.messageId = currentMessageId;
        sizeLimit = approxLimit;
        // unlimited is fixed at construction. A budget that later drops to -1 or below is still
        // treated as limited.
        unlimited = sizeLimit == -1;
        startPrefetch();
    }

    public MailAttachmentsPrefetch(Context context, MailboxContext profile, final String currentMessageId) {
        this(context, profile, currentMessageId, -1);
    }

    private void startPrefetch() {
        // Without storage nothing is queued, and this command sets no result of its own.
        if (!AppFileStore.getInstance(getContext()).isStorageAvailable()) {
            LOG.w("Attachments will not be prefetched because storage is unavailable");
            return;
        }
        addCommand(new SelectMailContent(context, new SelectMailContent.Params(messageId, getAccountName())));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(cmd, commandContext);
        if (cmd instanceof SelectMailContent && result != null) {
            MailMessageContent messageContent = (MailMessageContent) ((AsyncDbHandler.CommonResponse) result).getItem();
            if (messageContent != null) {
                this.sender = messageContent.getFrom();
                // messageId is replaced by the id stored in the content before the attachments are
                // selected.
                this.messageId = messageContent.getId();
                addCommand(new SelectAttachments(context, new TaggedValue<>(messageId, getAccountName())));
            } else {
                setResult(new MESSAGE_CONTENT_NOT_FOUND());
            }
        } else if (cmd instanceof SelectAttachments && result != null) {
            AsyncDbHandler.CommonResponse<Attach, ?> response = (AsyncDbHandler.CommonResponse) result;
            if (!response.hasException() && response.getList() != null) {
                pendingAttachments = Collections.synchronizedList(new ArrayList<Attach>(response.getList()));
                LOG.d("Attachments list size = " + pendingAttachments.size());
                prefetchNextAttachment();
            } else {
                setResult(new ATTACHMENTS_NOT_FOUND());
            }
        } else if (cmd instanceof ServerAttachCommand) {
            // A null or attach-not-found result stops the chain, because no next attachment is
            // taken. Other results continue through onAttachmentsDownloaded.
            if (result != null && !(result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND)) {
                onAttachmentsDownloaded(result);
            }
        }
        return result;
    }

    private String getAccountName() {
        return getAccount();
    }

    private <T> void onAttachmentsDownloaded(T result) {
        // Non-OK results and cancellation add no bytes but still move on to the next attachment.
        if (result instanceof CommandStatus.OK && !isCancelled()) {
            HashMap<String, File> attachments = ((CommandStatus.OK<HashMap<String, File>>) result).getData();
            LOG.d("On attachments downloaded " + attachments.size());
            long attachmentsSize = 0;
            for (Map.Entry<String, File> attachEntry : attachments.entrySet()) {
                attachmentsSize += attachEntry.getValue().length();
            }
            LOG.d("Total attachments size bytes = " + attachmentsSize);
            downloadedBytes += attachmentsSize;
            LOG.d("Downloaded attaches size bytes = " + downloadedBytes);
            // Example: a budget of 5000 with 3000 bytes downloaded leaves 2000, so a next
            // attachment of 2000 bytes or more is skipped.
            if(!isUnlimited()) {
                sizeLimit -= attachmentsSize;
            }
        }
        prefetchNextAttachment();
    }

    private void prefetchNextAttachment() {
        final Attach attach = pendingAttachments.isEmpty() ? null : pendingAttachments.remove(0);
        if (attach != null) {
            // Only attachments strictly smaller than the remaining budget are fetched; larger ones
            // are skipped by recursion.
            if(!isUnlimited() && attach.getFileSizeInBytes() >= sizeLimit) {
                prefetchNextAttachment();
            } else {
                LOG.d("Current attach path : " + attach.getPrefetchPath() + " with size : " + attach.getFileSizeInBytes());
                prefetchAttachment(attach);
            }
        }
        // Set on each call, so the result reflects the bytes downloaded so far, even when no
        // attachment is left.
        setResult(new CommandStatus.OK<>(downloadedBytes));
    }

    private void prefetchAttachment(Attach attach) {
        // Cached attachments start no download, so the chain moves straight on to the next one.
        if(!AttachmentHelper.isAttachCached(context, getAccount(), messageId, sender, attach)) {
            LOG.d("Attachment prefetcher");
            addCommand(new ServerAttachCommand(context, getParams(), Collections.singletonList(attach), sender, messageId, null, null));
        } else {
            prefetchNextAttachment();
        }
    }

    private boolean isUnlimited() {
        return unlimited;
    }

    /**
     * Set when the attachment query reports an exception or returns no list.
     */
    public static class ATTACHMENTS_NOT_FOUND extends CommandStatus.NOT_EXECUTED<Void> {
        ATTACHMENTS_NOT_FOUND() {
        }
    }

    /**
     * Set when no stored content is found for the message id.
     */
    public static class MESSAGE_CONTENT_NOT_FOUND extends CommandStatus.NOT_EXECUTED<Void> {
        MESSAGE_CONTENT_NOT_FOUND() {
        }
    }
}
