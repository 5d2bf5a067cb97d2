/*
 * Uploads a list of attachments to cloud storage one after another, as a MailboxCommand that
 * queues sub-commands and picks the next step in onExecuteCommand each time one of them finishes.
 * The constructor queues a token request, which supplies a cloud file id and a bundle id. Then,
 * for each entry, the file's SHA-1 hash and size are computed, the server is asked how much of the
 * file it already holds, the rest is uploaded from that offset, and the file is added to the
 * bundle. Any failure drops the queued commands and stores the failing result. onExecutionComplete
 * reports that stored result, or OK carrying the bundle id. Upload progress is forwarded to the
 * optional listener and accumulates across files.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CloudAttachmentsUploader")
public class CloudAttachmentsUploader extends MailboxCommand implements ProgressListener {

    private static final Log LOG = Log.getLog(CloudAttachmentsUploader.class);

    private final Context context;
    private final MailboxContext account;

    /**
     * baseProgress sums the progress of files already bundled, and currentProgress is the latest
     * value for the file in flight. For example, a first file ending at 100 followed by a report
     * of 40 sends 140 to the listener.
     */
    private float baseProgress;
    private float currentProgress;
    @Nullable
    private Object pendingResult;

    /**
     * Entries not yet started, taken in list order by processNextEntry.
     */
    private final Queue<MailAttacheEntry> pendingEntries;
    @Nullable
    private final ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener;

    /**
     * Describe the file currently being uploaded; processNextEntry replaces them for each new
     * entry.
     */
    private MailAttacheEntry attachEntry;
    private FileHashInfo fileHashInfo;
    /**
     * Both come from the token response; cloudFileId may later be replaced by the info response,
     * and bundleId becomes the data of a successful result.
     */
    private String cloudFileId;
    private String bundleId;

    private UploadCommand uploadCommand;

    /**
     * Kept so that onExecuteCommand can tell which sub-command finished, comparing by identity.
     */
    private AuthorizedCommandImpl tokenCommand;
    private AuthorizedCommandImpl infoCommand;
    private AuthorizedCommandImpl bundleCommand;

    public static class Result extends CommandStatus.OK<List<Attach>> {

    }

    public CloudAttachmentsUploader(Context context, MailboxContext account, List<MailAttacheEntry> entries, @Nullable ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
        this.context = context;
        this.account = account;
        this.progressListener = listener;
        // Copies the list into a queue and queues the token request right away, so every run
        // starts with it.
        this.pendingEntries = new ArrayDeque<>(entries);
        startTokenRequest();
    }

    @CheckForNull
    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // Cancellation is checked first: any sub-command that finishes after a cancel ends the run
        // with CANCELLED. The result is still returned unchanged.
        if (isCancelled()) {
            finishWithError(new CommandStatus.CANCELLED());
        } else if (cmd == tokenCommand) {
            handleTokenResult(result);
        } else if (cmd == infoCommand) {
            handleInfoResult(result);
        } else if (cmd == uploadCommand) {
            handleUploadResult(result);
        } else if (cmd == bundleCommand) {
            handleBundleResult(result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> void handleTokenResult(T result) {
        if (result instanceof CommandStatus.OK) {
            // The cloud file id and bundle id from the token are used for every entry in the run.
            MessageReceiver.UploadSession token = ((CommandStatus.OK<MessageReceiver.UploadSession>) result).getData();
            cloudFileId = token.getCloudFileId();
            bundleId = token.getBundleId();
            processNextEntry();
        } else {
            finishWithError(result);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void handleInfoResult(T result) {
        if (result instanceof CommandStatus.OK) {
            GetCloudAttachmentInfo.AttachmentInfo info = ((CommandStatus.OK<GetCloudAttachmentInfo.AttachmentInfo>) result).getData();
            long uploadedSize = info.getUploadedSize();
            // The server's cloud file id replaces the current one only when the server returns
            // one.
            if (info.getCloudFileId() != null) {
                cloudFileId = info.getCloudFileId();
            }
            // For example, with size 1000 and 400 bytes already uploaded, the upload resumes at
            // offset 400. If all 1000 bytes are there, the upload is skipped and the file goes
            // straight to the bundle.
            if (uploadedSize < fileHashInfo.getSize()) {
                startUploadChunk(uploadedSize);
            } else {
                startBundleRequest();
            }
        } else if (result instanceof UploadCloudRequest.CHUNK_NOT_FOUND) {
            // The server has no part of the file, so the upload restarts from offset 0 instead of
            // failing.
            startUploadChunk(0);
        } else {
            finishWithError(result);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void handleUploadResult(T result) {
        if (result instanceof CommandStatus.OK) {
            startBundleRequest();
        } else {
            // Failed uploads are retried after asking the server how much was already received
            if (fileHashInfo.getAttempts() < 3) {
                fileHashInfo.incrementAttempts();
                startInfoRequest();
            } else {
                finishWithError(result);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void handleBundleResult(T result) {
        if (result instanceof CommandStatus.OK) {
            // Adds the finished file's progress to the base before the next file starts, so the
            // next file's values count on top of it.
            baseProgress += currentProgress;
            currentProgress = 0;
            // When the queue is empty, nothing new is queued, and the run completes with OK and
            // the bundle id.
            processNextEntry();
        } else {
            finishWithError(result);
        }
    }

    private void startTokenRequest() {
        tokenCommand = new AuthorizedCommandImpl(context, new MessageReceiver(context, account),
                MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        addCommand(tokenCommand);
    }

    private void startInfoRequest() {
        GetCloudAttachmentInfo.Params params = new GetCloudAttachmentInfo.Params(account, fileHashInfo.getHash(), cloudFileId);
        infoCommand = new AuthorizedCommandImpl(context, new GetCloudAttachmentInfo(context, params),
                MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        addCommand(infoCommand);
    }

    private void startUploadChunk(long offset) {
        uploadCommand = new UploadCommand(context, account, this);
        UploadCloudRequest.Params params = new UploadCloudRequest.Params(account, cloudFileId, attachEntry, fileHashInfo.getHash(), offset, fileHashInfo.getSize());
        // uploadCommand is the request's progress target and passes progress on to this object's
        // updateProgress.
        UploadCloudRequest request = new UploadCloudRequest(context, params, uploadCommand);
        uploadCommand.startUpload(request);
        addCommand(uploadCommand);
    }

    private void startBundleRequest() {
        // The file is registered in the bundle under its full name, hash and size, with the bundle
        // id taken from the token.
        AddToCloudBundle.Params params = new AddToCloudBundle.Params(attachEntry.getFullName(), fileHashInfo.getHash(), fileHashInfo.getSize(),
                bundleId, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        bundleCommand = new AuthorizedCommandImpl(context, new AddToCloudBundle(context, params),
                MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        addCommand(bundleCommand);
    }

    private <T> void finishWithError(T result) {
        // Dropping the queued commands stops the chain of steps; the stored result is reported
        // when execution completes.
        removeAllCommands();
        pendingResult = result;
    }

    private void processNextEntry() {
        MailAttacheEntry entry = pendingEntries.poll();
        if (entry != null) {
            attachEntry = entry;
            fileHashInfo = FileHashInfo.fromEntry(context, attachEntry);
            if (fileHashInfo == null) {
                // A file that cannot be read ends the whole run with the attach_was_not_found
                // message, and the remaining entries are not uploaded.
                finishWithError(new CommandStatus.SIMPLE_ERROR(context.getString(R.string.attach_was_not_found)));
            } else {
                startInfoRequest();
            }
        }
    }

    @Override
    public void updateProgress(Object progress) {
        setProgress((Float)progress);
    }

    public void setProgress(Float progress) {
        currentProgress = progress;
        if (progressListener != null) {
            // The cast requires the current command to be the UploadCommand; progress arrives here
            // only through it, and its file name labels the data.
            String name = ((UploadCommand) getCurrentCommand()).getFullName();
            // The sum is cut down to a whole number; for example, 100 + 40.7 gives 140.
            UploadAttachmentsCommand.ProgressData data = new UploadAttachmentsCommand.ProgressData((long) (baseProgress + currentProgress), name);
            progressListener.updateProgress(data);
        }
    }

    @Override
    protected void onExecutionComplete() {
        // A null pending result means no step failed or was cancelled.
        if (pendingResult == null) {
            setResult(new CommandStatus.OK<>(bundleId));
        } else {
            setResult(pendingResult);
        }
    }

    /**
     * Runs one UploadCloudRequest and remembers that request's file name, which labels progress
     * updates.
     */
    private static class UploadCommand extends ProgressForwardingCommand<Float> {

        private String fullName;

        protected UploadCommand(Context context, MailboxContext account, ProgressListener<Float> progressListener) {
            super(context, account, false, progressListener);
        }

        public void startUpload(UploadCloudRequest request) {
            fullName = request.getParams().getFullName();
            addCommand(request);
        }

        public String getFullName() {
            return fullName;
        }
    }

    /**
     * Holds a file's hash and size, both computed in a single read, plus the count of upload
     * retries used so far.
     */
    private static class FileHashInfo {

        private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

        private final String hash;
        private final long size;
        private int attempts;

        private FileHashInfo(String hash, long size) {
            this.hash = hash;
            this.size = size;
        }

        // SHA-1 over the "mrCloud" prefix, the file contents and the decimal file size
        @Nullable
        public static FileHashInfo fromEntry(Context context, MailAttacheEntry entry) {
            InputStream is = null;
            try {
                is = entry.getInputStreamBlocking(context);
                if (is == null) {
                    LOG.e("Unable to get file stream");
                    return null;
                }
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] prefix = "mrCloud".getBytes("UTF-8");
                digest.update(prefix, 0, prefix.length);
                // Reads in 512 KiB blocks; the size is counted from the bytes actually read.
                byte[] buffer = new byte[512 * 1024];
                long size = 0;
                int bytes;
                while ((bytes = is.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytes);
                    size += bytes;
                }
                // The size is appended as decimal text; a 1024-byte file, for example, adds
                // "1024".
                byte[] sizeBytes = Long.toString(size).getBytes("UTF-8");
                digest.update(sizeBytes, 0, sizeBytes.length);
                byte[] digestValue = digest.digest();
                String hash = toHex(digestValue);
                return new FileHashInfo(hash, size);
            } catch (NoSuchAlgorithmException | IOException | SecurityException e) {
                LOG.e("Unable to get file hash", e);
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LOG.e("Unable to close file stream", e);
                    }
                }
            }
            return null;
        }

        public int getAttempts() {
            return attempts;
        }

        public void incrementAttempts() {
            attempts++;
        }

        public String getHash() {
            return hash;
        }

        public long getSize() {
            return size;
        }

        /**
         * Turns each byte into two uppercase hex characters, high nibble first; for example, 0x3F
         * becomes "3F", and a 20-byte SHA-1 gives 40 characters.
         */
        private static String toHex(byte[] digest) {
            char[] hex = new char[digest.length * 2];
            int v;
            for (int i = 0; i < digest.length; i++) {
                v = digest[i] & 0xFF;
                hex[i * 2] = HEX_DIGITS[v >>> 4];
                hex[i * 2 + 1] = HEX_DIGITS[v & 0xF];
            }
            return new String(hex);
        }
    }
}
