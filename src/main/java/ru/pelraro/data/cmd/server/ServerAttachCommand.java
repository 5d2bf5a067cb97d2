/*
 * Chains attachment downloads as sub-commands of one authorized command. The constructor queues
 * the first request through addNext. Each time that request ends, onExecuteCommand takes the head
 * off the pending list, records the file or a copy of it, and calls addNext again. The pending
 * list, the current request and the files map are shared by these two methods, so the head of
 * pending is always the attachment whose request is current. Byte counts from the transport reach
 * the caller's listener wrapped in DownloadProgress.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * Downloads the given attachments of one letter, one after another, through the mailbox's
 * transport (the attach request of each file), reporting the progress of the file in load; with a
 * folder to save into, each file is copied there under the attachment's name. The result is OK
 * with the map of each attachment to its file, or the result of the first download or copy that
 * failed (the rest are then not loaded).
 */
@LogConfig(logLevel = Level.D, logTag = "ServerAttachCommand")
public class ServerAttachCommand extends AuthorizedCommandImpl {

    private static final Log LOG = Log.getLog(ServerAttachCommand.class);

    private final Context context;
    private final MailboxContext mailboxContext;
    /**
     * Attachments still to load, in the given order. Index 0 is the one whose request is current,
     * and it is removed only when that request has finished.
     */
    private final List<AttachInformation> pending;
    private final String from;
    private final String msgId;
    @Nullable
    private final String dirForSaving;
    private final ProgressListener<DownloadProgress> progressListener;
    /**
     * Insertion-ordered, so the map handed to OK lists files in the order of the given collection,
     * which is also the order they finished loading.
     */
    private final Map<AttachInformation, File> files = new LinkedHashMap<>();
    /**
     * The request of the attachment in load. onExecuteCommand compares by identity against it to
     * tell it apart from other sub-commands.
     */
    private Command<?, ?> current;

    public ServerAttachCommand(Context context, MailboxContext mailboxContext, Collection<AttachInformation> attaches,
                               String from, String msgId, @Nullable String dirForSaving, ProgressListener<DownloadProgress> progressListener) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.context = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.pending = new ArrayList<>(attaches);
        this.from = from;
        this.msgId = msgId;
        this.dirForSaving = dirForSaving;
        this.progressListener = progressListener;
        // Queues the first request at once. With an empty collection the result is already OK with
        // an empty map here, and nothing is sent.
        addNext();
    }

    @Nullable
    public String getDirForSaving() {
        return dirForSaving;
    }

    private void addNext() {
        // Reached after the last file is stored. For example, with two attachments addNext runs
        // three times and only the third run sets OK.
        if (pending.isEmpty()) {
            setResult(new CommandStatus.OK<>(files));
            return;
        }
        // Only peeked, not removed; onExecuteCommand removes it once this request ends.
        final AttachInformation attach = pending.get(0);
        current = mailboxContext.getTransport().createAttachRequestCommand(context, mailboxContext, from, msgId, attach,
                new ProgressListener<AttachCommands.Size>() {
                    @Override
                    public void updateProgress(AttachCommands.Size size) {
                        // With a null listener the progress is dropped. The loaded bytes come from
                        // the transport's size, and the total comes from the attachment's own file
                        // size.
                        if (progressListener != null) {
                            progressListener.updateProgress(new DownloadProgress(attach.getFullName(), size.getSize(),
                                    attach.getFileSizeInBytes()));
                        }
                    }
                });
        addCommand(current);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Results of any other sub-command pass through unchanged.
        if (command == current) {
            // Removing here keeps pending in step with current before addNext reads index 0 again.
            AttachInformation attach = pending.remove(0);
            if (result instanceof CommandStatus.OK
                    && ((CommandStatus.OK<?>) result).getData() instanceof AttachCommands.SaveResult) {
                File file = ((AttachCommands.SaveResult) ((CommandStatus.OK<?>) result).getData()).getFile();
                if (dirForSaving != null) {
                    // Only the last path segment of the full name is kept, so for example
                    // a/b/report.pdf is saved as dirForSaving/report.pdf.
                    File saved = new File(dirForSaving, new File(attach.getFullName()).getName());
                    // Creates the target folder before the copy; if it cannot be made, the copy
                    // below fails instead.
                    saved.getParentFile().mkdirs();
                    if (!FileUtils.copyFile(file, saved)) {
                        // A failed copy ends the chain: addNext is not called, so the rest of
                        // pending is never loaded.
                        setResult(new CommandStatus.ERROR<>());
                        return result;
                    }
                    // When a folder is given, the map points at the copy rather than at the
                    // downloaded file.
                    file = saved;
                }
                files.put(attach, file);
                addNext();
            } else {
                LOG.w("Attachment not loaded: " + attach.getFullName() + ", " + result);
                // Any other outcome, including OK without a SaveResult, becomes the command's
                // result and stops the chain.
                setResult((CommandStatus<?>) result);
            }
        }
        return result;
    }

    /**
     * The file in load, its bytes loaded so far and its full size.
     */
    public static class DownloadProgress {
        private final String fileName;
        private final long loaded;
        private final long total;

        public DownloadProgress(String fileName, long loaded, long total) {
            this.fileName = fileName;
            this.loaded = loaded;
            this.total = total;
        }

        public String getFileName() {
            return fileName;
        }

        public long getLoaded() {
            return loaded;
        }

        public long getTotal() {
            return total;
        }
    }
}
