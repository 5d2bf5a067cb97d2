/*
 * Asks the mail server to delete an uploaded attachment with a POST request authorized through
 * LEGACY_MPOP. Params holds the file id, the message id and the mailbox context, and its @Param
 * annotations mark each value as a POST or GET parameter. The server's reply is only logged, and a
 * new MailCommandResult is returned.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@NetworkCommandInfo(
        name = "attach",
        titleRes = R.string.auth_default_scheme,
        messageRes = R.string.auth_default_host)
@ParamNames(names = {"cgi-bin", "attach_upload2"})
@LogConfig(logLevel = Level.D, logTag = "RemoveAttachmentCmd")
public class RemoveAttachmentCmd extends PostServerRequest {
    private final static Log LOG = Log.getLog(RemoveAttachmentCmd.class);

    public RemoveAttachmentCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return handleDeleteResponse(response);
    }

    // Logs the file id, response body, status code and any exception, then returns a new
    // MailCommandResult in every case, so the delete's outcome never reaches the result. The cast
    // works because the only constructor takes a Params.
    protected MailCommandResult handleDeleteResponse(NetworkCommand.HttpResponse response) {
        LOG.d("Server response on file (fileId = " + ((Params) getParams()).mFileId + ") deleting : " +
                "response string = " + response.getBodyAsString() + ", status code = " +
                response.getStatusCode() + ", error = " + response.getException());
        return new MailCommandResult();
    }

    public static class Params extends BaseParams {
        @Param(method = HttpMethod.POST, name = "data", required = true)
        private final String mFileId;
        @Param(method = HttpMethod.POST, name = "message")
        private final String mMessageId;
        private final MailboxContext mMailboxContext;
        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "cbHardDeleteFile";
        @Param(method = HttpMethod.GET, name = "data", required = true)
        private String mData;

        @Param(method = HttpMethod.POST, name = "ajax_call")
        private static final String AJAX_CALL = "1";

        /**
         * Equality covers the base fields plus the file and message ids; the mailbox context is
         * left out, so two Params with the same ids and equal base fields match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mFileId != null ? !mFileId.equals(params.mFileId) : params.mFileId != null) return false;
            if (mMessageId != null ? !mMessageId.equals(params.mMessageId) : params.mMessageId != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields equals compares, so equal Params always share a hash code.
            int result = super.hashCode();
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            result = 31 * result + (mFileId != null ? mFileId.hashCode() : 0);
            return result;
        }

        public Params(MailboxContext mailboxContext, String messageId, String fileId) {
            // The login and server API are derived from the mailbox context before any field is
            // set, because the super call must come first.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            mMessageId = messageId;
            mFileId = fileId;
            mMailboxContext = mailboxContext;
        }

        public String getFileId() {
            return mFileId;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        public String getMFileId() {
            // Prefixes the file id with a minus sign, e.g. "42" gives "-42"; a null id gives
            // "-null".
            return "-" + mFileId;
        }

        public String getMData() {
            // Builds a two-element JSON-style array by string joining, e.g. file "f1" and message
            // "m2" give ["f1","message=m2"]; quotes inside either id are not escaped.
            return "[\"" + mFileId + "\",\"message=" + mMessageId + "\"]";
        }
    }
}
