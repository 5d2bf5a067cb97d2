package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads a file by its full url (a script a letter's page asks for, ...) into the given local
 * file: a GET of the url as it is, with no session, platform parameters or signature. The body is
 * written to a part file beside the target as it arrives and renamed once complete, so a broken
 * download never stands as the file. A 200 answer is OK with the Result; anything else is an error.
 */
@LogConfig(logLevel = Level.D, logTag = "DownloadFileCmd")
public class DownloadFileCmd extends GetServerRequest<DownloadFileCmd.Params, DownloadFileCmd.Result> {

    private static final Log LOG = Log.getLog(DownloadFileCmd.class);

    public DownloadFileCmd(Context context, Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected RequestConfig getHostProvider() {
        return new UrlConfig(super.getHostProvider(), getParams().getUrl());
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
    protected boolean isStringResponse() {
        return false;
    }

    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        File target = getParams().getFile();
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
            while (!isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
        } finally {
            out.close();
        }
        if (isCancelled() || !part.renameTo(target)) {
            part.delete();
        }
        LOG.d("Loaded " + total + " bytes into " + target);
        return new byte[0];
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.Response2 response) {
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return new CommandStatus.ERROR<>(response.getStatusCode());
        }
        try {
            return new CommandStatus.OK<>(onPostExecuteRequest(response));
        } catch (NetworkCommand.PostExecuteException e) {
            LOG.w("Download of " + getParams().getUrl() + " failed", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response2 response) throws NetworkCommand.PostExecuteException {
        File target = getParams().getFile();
        if (!target.exists()) {
            throw new NetworkCommand.PostExecuteException("File not saved");
        }
        return new Result(target);
    }

    /**
     * The url of the params as the base, with the user agent of the mail API and no platform
     * params or signing.
     */
    private static class UrlConfig implements RequestConfig {
        private final RequestConfig delegate;
        private final String url;

        UrlConfig(RequestConfig delegate, String url) {
            this.delegate = delegate;
            this.url = url;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return Uri.parse(url).buildUpon();
        }

        @Override
        public void sign(Uri.Builder builder, SigningKeyProvider keyProvider) {
        }
    }

    public static class Params {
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
            return file.equals(params.file) && (url != null ? url.equals(params.url) : params.url == null);
        }

        @Override
        public int hashCode() {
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
