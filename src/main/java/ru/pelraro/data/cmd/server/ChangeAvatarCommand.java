/*
 * Uploads a local image file as the account avatar and reports progress to a listener given at
 * construction. prepareRequest opens the path held in Params and streams it into the multipart
 * body. Progress callbacks become UploadProgress events, but only while the command is not
 * cancelled. A reply that reaches onPostExecuteRequest becomes an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Uploads a new avatar for the account: POST api/v1/user/avatar/upload, multipart with the image
 * file as part "file". Only the reply status is read; the upload's progress goes to the listener
 * in bytes of the body.
 */
@ParamNames(names = {"api", "v1", "user", "avatar", "upload"})
@LogConfig(logLevel = Level.D, logTag = "ChangeAvatarCommand")
public class ChangeAvatarCommand extends UploadFileCommand<ChangeAvatarCommand.Params, MailCommandResult, ChangeAvatarCommand.Progress> {

    public ChangeAvatarCommand(Context context, Params params, ProgressListener<Progress> listener) {
        super(context, params);
        // The listener is added as an observer before the upload can start, so it receives every
        // progress event.
        addObserver(listener);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected void prepareRequest(MultipartFormBody body) throws IOException {
        // The path is not checked here; a missing file makes the FileInputStream constructor throw
        // FileNotFoundException, which is an IOException and leaves prepareRequest.
        File file = new File(getParams().getFilePath());
        // The part's file name is the last path element; for example /sdcard/a/me.jpg gives
        // me.jpg.
        body.addStreamPart("file", new FileInputStream(file), file.getName());
    }

    @Override
    public void onProgress(long id, long length, long total) {
        // Callbacks that arrive after cancellation are dropped, so observers see no further
        // progress for a cancelled upload.
        if (!isCancelled()) {
            notifyObservers(new UploadProgress(length, total));
        }
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends BaseParams {
        private final String filePath;

        public Params(MailboxContext mailboxContext, String filePath) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            // filePath must not be null, because equals and hashCode dereference it.
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Params are equal when the base fields match and the paths are the same text, so one
            // file reached through two path spellings counts as different.
            return filePath.equals(((Params) o).filePath);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + filePath.hashCode();
        }
    }

    /**
     * Bytes of the upload sent so far and in all.
     */
    public static class Progress {
        private final long progress;
        private final long total;

        public Progress(long progress, long total) {
            this.progress = progress;
            this.total = total;
        }

        public long getProgress() {
            return progress;
        }

        public long getTotal() {
            return total;
        }
    }

    /**
     * The same progress under the name the registration screen uses.
     */
    public static class UploadProgress extends Progress {
        public UploadProgress(long progress, long total) {
            super(progress, total);
        }
    }
}
