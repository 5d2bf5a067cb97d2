/*
 * Prefetches attachments within a byte budget. If storage is available, the constructor starts a
 * chain that runs in this order: collect the files already in the login's attachments directory,
 * measure their total size, and compute the free budget. If the budget is positive, the headers
 * command runs, its result becomes pendingMessages, and attachments are downloaded one message at
 * a time. Each download lowers freeBytes, and the next message is queued only while freeBytes
 * stays above zero. Every step is driven from onExecuteCommand by the type or identity of the
 * command that finished.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.fs.CollectFilesCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public abstract class PrefetchCmd<V extends Command<?, ?>> extends PrefetchCommand {

    private final Log log = Log.getLog(this);

    private final AppFileStore storageManager;
    private final Command<?, ?> headersCommand;
    private final MailboxContext accountInfo;
    private final Set<File> attachmentFiles;
    /**
     * Holds the configured limit in bytes. For example, a 50 MB setting gives 50 × 1024 × 1024 =
     * 52,428,800 bytes.
     */
    private final long maxCacheBytes;
    /**
     * This is the remaining budget. It may go negative after the last download, which stops the
     * chain.
     */
    private long freeBytes;
    private List<MailMessage> pendingMessages = new ArrayList<>();

    public PrefetchCmd(CommonDataManager dataManager, MailboxContext accountInfo, V headersCommand) {
        super(dataManager, accountInfo);
        this.accountInfo = accountInfo;
        this.headersCommand = headersCommand;
        storageManager = Locator.from(getContext()).locate(AppFileStore.class);
        attachmentFiles = new HashSet<>();

        // the configured limit is given in megabytes
        maxCacheBytes = ConfigurationProvider.getProvider(getContext()).getConfiguration().getPrefetchAttachmentsLimitSizeMb() * 1024L * 1024L;
        // The full limit counts as free until existing files are measured. The chain relies on
        // this when there is no directory or no files to measure.
        freeBytes = maxCacheBytes;

        startPrefetch();
    }

    private void startPrefetch() {
        // When storage is unavailable, no command is added, so neither headers nor attachments are
        // loaded.
        if (!AppFileStore.from(getContext()).isStorageAvailable()) {
            log.w("Attachments will not be prefetched because storage is unavailable");
        } else {
            scheduleAttachmentScan();
        }
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        final T result = super.onExecuteCommand(cmd, context);
        log.d("Command " + cmd.toString() + " completed with result : " + result);
        if (result != null) {
            if (cmd instanceof CollectFilesCmd) {
                onFilesLoaded((Collection<File>) result);
            } else if (cmd instanceof PrefetchFileSizeCmd) {
                onAttachmentsSizeLoaded((Long) result);
            } else if (cmd == headersCommand) {
                // The list is wrapped as a synchronized list. prefetchNextMessage removes from its
                // head each time a new download is queued.
                pendingMessages = Collections.synchronizedList(extractMessages(result));
                log.d(pendingMessages.size() + " headers with attaches to prefetch");
                prefetchNextMessage();
            } else if (cmd instanceof MailAttachmentsPrefetch) {
                // Only an OK status from a command that is not cancelled consumes budget and
                // continues the chain. Any other outcome ends the prefetch.
                if (NetworkCommand.statusOK(result) && !isCancelled()) {
                    onAttachmentDownloaded((Long) ((CommandStatus.OK) result).getData());
                }
            }
        }
        return result;
    }

    private void scheduleAttachmentScan() {
        File attachesDir = storageManager.getAttachmentsDir(getLogin());
        // When the directory is missing, measuring is skipped and the headers query runs with the
        // full budget.
        if (attachesDir != null && attachesDir.exists()) {
            addCommand(new CollectFilesCmd(Collections.singleton(attachesDir)));
        } else {
            addCommand(headersCommand);
        }
    }

    private void onFilesLoaded(Collection<File> result) {
        for (File file : result) {
            // Files named .nomedia are left out of the set whose size is measured.
            if (!file.getName().equals(".nomedia")) {
                attachmentFiles.add(file);
            }
        }
        log.d("All attachments files size = " + attachmentFiles.size());
        if (attachmentFiles.size() != 0) {
            addCommand(new PrefetchFileSizeCmd(attachmentFiles));
        } else {
            addCommand(headersCommand);
        }
    }

    private void onAttachmentsSizeLoaded(Long result) {
        log.d("All attachments size bytes = " + result);
        // Example: a limit of 52,428,800 bytes with 2,428,800 bytes already stored leaves
        // 50,000,000 bytes. Stored files of at least the limit give zero or less, so the headers
        // command is never queued.
        freeBytes = maxCacheBytes - result;
        log.d("Free memory for prefetch attachments size bytes  = " + freeBytes);
        if (freeBytes > 0) {
            addCommand(headersCommand);
        }
    }

    private void onAttachmentDownloaded(long attachmentSize) {
        log.d("Downloaded attachments size bytes = " + attachmentSize);
        // Example: with 1,000,000 bytes free, a 1,200,000-byte download leaves -200,000 bytes, and
        // no further message is queued.
        freeBytes -= attachmentSize;
        log.d("Free memory for prefetch attachments size bytes  = " + freeBytes);
        if (freeBytes > 0) {
            prefetchNextMessage();
        }
    }

    private void prefetchNextMessage() {
        if (!pendingMessages.isEmpty()) {
            // Each attachment command receives the budget as it stands at this moment, and the
            // message is taken from the head of the list.
            addCommand(new MailAttachmentsPrefetch(getContext(), accountInfo, pendingMessages.remove(0).getId(), freeBytes));
        }
    }

    @NonNull
    public abstract <T> List<MailMessage> extractMessages(@NonNull T result);
}
