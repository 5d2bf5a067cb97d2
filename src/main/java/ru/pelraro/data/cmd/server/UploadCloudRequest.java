/*
 * Resumes a cloud upload. prepareRequest opens the attachment, skips to the offset and adds the
 * remaining bytes as the multipart part. onProgress rescales the transport's byte counts to
 * positions in the whole file before they go to the listener added in the constructor. Params hold
 * the offset and size twice: as longs for the arithmetic, and as strings for the GET fields.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Uploads the rest of a file to the cloud from a byte offset: POST api/v1/cloud/upload with id
 * (the cloud file id), hash, offset and size (the whole file's) as GET fields, multipart with the
 * file's bytes from the offset on as part "file". Only the reply status is read. Progress goes to
 * the listener in bytes of the whole file.
 */
@ParamNames(names = {"api", "v1", "cloud", "upload"})
@LogConfig(logLevel = Level.D, logTag = "UploadCloudRequest")
public class UploadCloudRequest extends UploadFileCommand<UploadCloudRequest.Params, MailCommandResult, Float> {

    private static final Log LOG = Log.getLog(UploadCloudRequest.class);

    public UploadCloudRequest(Context context, Params params, ProgressListener<Float> listener) {
        super(context, params);
        // The listener is registered as an observer, so it receives each Float passed to
        // notifyObservers in onProgress.
        addObserver(listener);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected void prepareRequest(MultipartFormBody body) throws IOException {
        InputStream stream = getParams().attachEntry.getInputStreamBlocking(getContext());
        // A null stream becomes an IOException, so the request fails instead of sending without a
        // file part.
        if (stream == null) {
            throw new IOException("Unable to get file stream");
        }
        long skipped = 0;
        // skip may move fewer bytes than asked, so the loop runs until the whole offset is passed;
        // an offset of 0 skips nothing and sends the file from its start.
        while (skipped < getParams().offset) {
            long n = stream.skip(getParams().offset - skipped);
            // A skip of 0 or less is taken as the end of the file; without this check an offset
            // past the end would loop forever. The stream is closed before failing.
            if (n <= 0) {
                stream.close();
                throw new IOException("File is shorter than the upload offset");
            }
            skipped += n;
        }
        LOG.d("uploading " + getParams().getFullName() + " from " + getParams().offset);
        // The stream, now positioned at the offset, goes into the body as part "file" under the
        // attachment's full name; it is not closed here.
        body.addStreamPart("file", stream, getParams().getFullName());
    }

    @Override
    public void onProgress(long id, long length, long total) {
        // Nothing is reported after a cancel or while total is 0, which also avoids dividing by
        // zero.
        if (!isCancelled() && total > 0) {
            long rest = getParams().size - getParams().offset;
            // For example, size 1000 and offset 400 give rest 600; with total 300 and length 150,
            // the listener gets 400 + 150 * 600 / 300 = 700.
            notifyObservers(getParams().offset + (float) length * rest / (float) total);
        }
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    /**
     * The cloud holds no part of the file, so its upload starts from byte 0.
     */
    public static class CHUNK_NOT_FOUND<V> extends CommandStatus.ERROR<V> {
        public CHUNK_NOT_FOUND() {
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "id")
        private final String cloudFileId;
        @Param(method = HttpMethod.GET, name = "hash")
        private final String hash;
        @Param(method = HttpMethod.GET, name = "offset")
        private final String offsetParam;
        @Param(method = HttpMethod.GET, name = "size")
        private final String sizeParam;
        private final MailAttacheEntry attachEntry;
        private final long offset;
        private final long size;

        public Params(MailboxContext account, String cloudFileId, MailAttacheEntry attachEntry, String hash, long offset, long size) {
            super(MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
            this.cloudFileId = cloudFileId;
            this.attachEntry = attachEntry;
            this.hash = hash;
            this.offset = offset;
            this.size = size;
            this.offsetParam = String.valueOf(offset);
            this.sizeParam = String.valueOf(size);
        }

        public String getFullName() {
            return attachEntry.getFullName();
        }
    }
}
