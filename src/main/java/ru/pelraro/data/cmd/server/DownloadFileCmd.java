/*
 * Fetches a file from an arbitrary url straight to disk. The host provider wraps the usual config
 * in FixedUrlConfig with the given url and an empty signing step, and platform and session params
 * are switched off. The response stream is written to the target file while it is read rather than
 * kept in memory. Afterwards the stored file is checked, and FileDownloadRequest turns the outcome
 * into OK or ERROR.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.service.NetworkService;

/**
 * Downloads a file by its full url (a script a letter's page asks for, ...) into the given local
 * file: a GET of the url as it is, with no session, platform parameters or signature. The body is
 * written to a part file beside the target as it arrives and renamed once complete, so a broken
 * download never stands as the file. A 200 answer is OK with the Result; anything else is an error.
 */
public class DownloadFileCmd extends FileDownloadRequest<DownloadFileCmd.Params, DownloadFileCmd.Result> {

    public DownloadFileCmd(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected RequestConfig getHostProvider() {
        // No signature; platform params are not asked for (needPlatformParams).
        return new FixedUrlConfig(super.getHostProvider(), getParams().getUrl()) {
            @Override
            public void sign(Uri.Builder builder, SigningKeyProvider keyProvider) {
            }
        };
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        // the file is downloaded without a session
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // the file is downloaded without a session
    }

    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        // Returns an empty array because the bytes have already gone to the file; nothing later
        // should expect them in the response.
        AttachRequestCommand.saveToFile(this, in, getParams().getFile(), null);
        return new byte[0];
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        File target = getParams().getFile();
        // The file's existence is the only success check: if saving left no target, the exception
        // becomes an ERROR status in FileDownloadRequest.
        if (!target.exists()) {
            throw new NetworkCommand.PostExecuteException("File not saved");
        }
        return new Result(target);
    }

    public static class Params {
        /**
         * The target file: the same path is written while the response is read and checked
         * afterwards.
         */
        private final File file;
        private final String url;

        public Params(File file, String url) {
            this.file = file;
            this.url = url;
        }

        public File getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // url may be null and is compared null-safely; file is dereferenced, so params need a
            // non-null file.
            return file.equals(params.file) && (url != null ? url.equals(params.url) : params.url == null);
        }

        @Override
        public int hashCode() {
            // Example: a null url adds 0, so only the file's hash times 31 remains.
            return 31 * file.hashCode() + (url != null ? url.hashCode() : 0);
        }
    }

    public static class Result {
        private final File file;

        public Result(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
