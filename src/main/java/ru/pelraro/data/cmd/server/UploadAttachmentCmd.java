/*
 * Uploads one mail attachment to the server as a multipart form request tied to a message id.
 * Params carries the mailbox login and server api, the message id sent as a POST field, fixed GET
 * query fields and the attachment entry. The command streams the entry into a "file" part and
 * reports upload progress to its listener in units of the attachment's own bytes. On response it
 * logs the outcome and returns an empty result, whatever the status code.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.body.MultipartFormBody;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.HttpUploader;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@NetworkCommandInfo(name = "attach", titleRes = R.string.auth_default_scheme, messageRes = R.string.auth_default_host)
@ParamNames(names = {"cgi-bin", "sentmsg"})
@LogConfig(logLevel = Level.D, logTag = "UploadAttachmentCmd")
public class UploadAttachmentCmd extends UploadFileCommand {
    private static final Log LOG = Log.getLog(UploadAttachmentCmd.class);

    // Hands the response to prepareRequest(HttpResponse), so the command's result is the empty
    // MailCommandResult built there and no body parsing happens.
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return prepareRequest(response);
    }

    public UploadAttachmentCmd(Context context, UploadAttachmentCmd.Params params, ProgressListener<Float> listener) {
        // Passes a null RequestConfig, leaving the choice of request settings to the superclass.
        this(context, params, listener, null);
    }

    UploadAttachmentCmd(Context context, UploadAttachmentCmd.Params params, ProgressListener<Float> listener, RequestConfig requestConfig) {
        super(context, params, requestConfig);
        // The listener becomes an observer, so the float values sent by notifyObservers in
        // onProgress reach it.
        this.addObserver(listener);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    // Logs the attachment name, body text, status code and any exception for diagnosis; the
    // returned result carries no data from the response.
    protected MailCommandResult prepareRequest(NetworkCommand.HttpResponse response) {
        LOG.d("response on attachment (" + ((Params) this.getParams()).mAttachEntry.getFullName() + ") uploading: response string = " + response.getBodyAsString() + ", status code = " + response.getStatusCode() + ", error = " + response.getException());
        return new MailCommandResult();
    }

    public MailAttacheEntry getAttachEntry() {
        return ((Params) this.getParams()).mAttachEntry;
    }

    @Override
    public String getLoggerParamName() {
        // Appends "_Attach" to the parent's name, so this command's log entries differ from other
        // upload commands.
        return super.getLoggerParamName() + "_Attach";
    }

    @Override
    protected void prepareRequest(MultipartFormBody multipartBody) throws IOException {
        // The entry's stream is opened on the calling thread and may block; a null stream leaves
        // the body without a "file" part rather than failing.
        InputStream stream = ((Params) this.getParams()).mAttachEntry.getInputStreamBlocking(this.getContext());
        if (stream != null) {
            multipartBody.addStreamPart("file", stream, ((Params) this.getParams()).mAttachEntry.getFullName());
        }

    }

    @Override
    public void onProgress(long id, long length, long total) {
        // Skips notifying once the command is cancelled, so listeners get no progress after
        // cancellation.
        if (!this.isCancelled()) {
            // Scale the written body bytes to the attachment's own size
            this.notifyObservers((float)(length * ((Params) this.getParams()).mAttachEntry.getFileSizeInBytes()) / (float)total);
        }

    }

    @Override
    @NonNull
    protected HttpUploader.Request createUploadRequest(Context context) {
        // Returns a request whose content length goes straight to its connection, so the body size
        // is declared up front.
        return new HttpUploader.Request(context) {
            @Override
            public void setContentLength(long contentLength) {
                this.getConnection().setContentLength(contentLength);
            }
        };
    }

    // Static fields tagged with @Param become fixed GET query values on every upload; mMessageId
    // is sent as the POST "message" field, and mAttachEntry is read by the command instead of
    // being sent as a parameter.
    public static class Params extends BaseParams {
        @Param(
                method = HttpMethod.GET,
                name = "dataType"
        )
        private static final String DATA_TYPE = "script";
        @Param(
                method = HttpMethod.GET,
                name = "func_name"
        )
        private static final String FUNC_NAME = "upload";
        @Param(
                method = HttpMethod.GET,
                name = "ajax_upload"
        )
        private static final String AJAX_UPLOAD = String.valueOf(1);
        @Param(
                method = HttpMethod.GET,
                name = "ajax_call"
        )
        private static final String AJAX_CALL = String.valueOf(1);
        @Param(
                method = HttpMethod.POST,
                name = "message"
        )
        private final String mMessageId;
        /**
         * Protected, so the command and subclasses in this package can reach the entry to open its
         * stream and read its name and size.
         */
        protected final MailAttacheEntry mAttachEntry;

        public Params(MailboxContext mailboxContext, String msgId, MailAttacheEntry entry) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.mMessageId = msgId;
            this.mAttachEntry = entry;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                if (!super.equals(o)) {
                    return false;
                } else {
                    UploadAttachmentCmd.Params params = (UploadAttachmentCmd.Params) o;
                    if (this.mAttachEntry != null) {
                        if (!this.mAttachEntry.equals(params.mAttachEntry)) {
                            return false;
                        }
                    } else if (params.mAttachEntry != null) {
                        return false;
                    }

                    if (this.mMessageId != null) {
                        if (!this.mMessageId.equals(params.mMessageId)) {
                            return false;
                        }
                    } else if (params.mMessageId != null) {
                        return false;
                    }

                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares, with null counting as 0, so equal
            // Params give equal hashes.
            int result = super.hashCode();
            result = 31 * result + (this.mMessageId != null ? this.mMessageId.hashCode() : 0);
            result = 31 * result + (this.mAttachEntry != null ? this.mAttachEntry.hashCode() : 0);
            return result;
        }
    }

}
