/*
 * Fetches one attachment into a cache file and hands back its location as a SaveResult. onExecute
 * first looks for a non-empty cached file and returns it at once. Otherwise it marks the load as a
 * network one and hands over to FileDownloadRequest, whose hooks overridden here build the URL,
 * write the body to disk and check the outcome. saveToFile streams into a part file while
 * reporting progress, and onPostExecuteRequest checks that the target exists before reporting it.
 * Every step recomputes the target path from the same Params, so all of them agree on one file.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachUriResolver;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads one attachment into the attachment cache of its account (AttachmentHelper's file for
 * the login, the letter's sender and id). The URL is the attachment's own (AttachUriResolver:
 * api/v1/messages/attaches/get?type=attach&amp;id=part id, or the link the server sent with
 * notype=1). An attachment already in the cache is not loaded again. The body is written to the
 * file as it arrives, reporting the bytes so far; the result is OK with the SaveResult.
 */
@LogConfig(logLevel = Level.D, logTag = "AttachRequestCommand")
public class AttachRequestCommand extends FileDownloadRequest {

    private static final Log LOG = Log.getLog(AttachRequestCommand.class);

    /**
     * Passed on to saveToFile, which skips progress reports when it is null.
     */
    private final ProgressListener<AttachCommands.Size> progressListener;
    /**
     * volatile because it is set in onExecute and read through isLoadedFromNetwork and
     * shouldCountStats, possibly from another thread. It stays false when the cache answered.
     */
    private volatile boolean loadedFromNetwork;

    public AttachRequestCommand(Context context, Params params, ProgressListener<AttachCommands.Size> progressListener) {
        super(context, params);
        this.progressListener = progressListener;
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    /**
     * Built fresh on each call from the login, letter id, sender and attachment, so onExecute,
     * getResponseData and onPostExecuteRequest all point at the same path.
     */
    private File getTargetFile() {
        Params params = (Params) getParams();
        return new File(AttachmentHelper.getAttachFilePath(getContext(), params.getLogin(), params.getMsgId(),
                params.getFrom(), params.getAttach()));
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        File target = getTargetFile();
        // A zero-length file counts as absent, so an empty leftover file is loaded again instead
        // of being returned.
        if (target.exists() && target.length() > 0) {
            return new CommandStatus.OK<>(new AttachCommands.SaveResult(target));
        }
        loadedFromNetwork = true;
        return super.onExecute(commandContext);
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        try {
            return ((Params) getParams()).getAttach().buildUri(new AttachUriResolver(getContext()));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        saveToFile(this, in, getTargetFile(), progressListener);
        return new byte[0];
    }

    /**
     * Writes the body to a part file beside the target and renames it once complete, so a broken
     * download never stands as the file; the bytes so far go to the listener, if any.
     */
    static void saveToFile(Command<?, ?> command, InputStream in, File target,
                           @Nullable ProgressListener<AttachCommands.Size> progressListener) throws IOException {
        // Creates any missing parent directories; if that fails, the download stops with
        // IOException before any file is opened.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File part = new File(target.getPath() + ".part");
        long total = 0;
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked before each read into the 8192-byte buffer, so a cancel
            // stops the loop after at most one more chunk. Progress carries the running total,
            // e.g. 8192, then 16384.
            while (!command.isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (progressListener != null) {
                    progressListener.updateProgress(new AttachCommands.Size(total));
                }
            }
        } finally {
            out.close();
        }
        // On cancel, or if the rename fails, the part file is removed and the target is not
        // touched. The method still returns normally, which leaves onPostExecuteRequest to notice
        // a missing target.
        if (command.isCancelled() || !part.renameTo(target)) {
            part.delete();
        }
        LOG.d("Loaded " + total + " bytes into " + target);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Throws when the target is absent, which covers a cancelled download and a failed rename;
        // an existing file becomes the SaveResult.
        File target = getTargetFile();
        if (!target.exists()) {
            throw new NetworkCommand.PostExecuteException("Attachment not saved");
        }
        return new AttachCommands.SaveResult(target);
    }

    /**
     * True when the attachment came from the server rather than the cache.
     */
    public boolean isLoadedFromNetwork() {
        return loadedFromNetwork;
    }

    /**
     * Download statistics count only real loads from the server.
     */
    public boolean shouldCountStats() {
        return loadedFromNetwork;
    }

    public static class Params extends ServerCommandEmailParams {
        private final AttachInformation attach;
        private final String from;
        private final String msgId;

        public Params(AttachInformation attach, String from, String msgId, String login, Timestamp timestamp) {
            super(login, timestamp);
            this.attach = attach;
            this.from = from;
            this.msgId = msgId;
        }

        public AttachInformation getAttach() {
            return attach;
        }

        public String getFrom() {
            return from;
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * from is left out, so only the base params, the attachment and the letter id decide
         * equality. A null msgId matches only another null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            return attach.equals(params.attach) && (msgId != null ? msgId.equals(params.msgId) : params.msgId == null);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * super.hashCode() + attach.hashCode()) + (msgId != null ? msgId.hashCode() : 0);
        }
    }
}
