/*
 * Asks the cloud how many bytes of a file are already stored. The Params send the file hash and
 * cloud file id as GET params, and onPostExecuteRequest reads the body into an AttachmentInfo. The
 * custom delegate turns a not_found bad request into the CHUNK_NOT_FOUND status, and other bad
 * requests take the base handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks how much of a file the cloud already holds: GET api/v1/cloud/upload/info with hash (the
 * file's hash) and id (the cloud file id of the upload session), answered with
 * {"status": 200, "body": {"id": the cloud file id to use from now on (optional), "uploaded":
 * bytes held}}. A 400 reply with body "not_found" (nothing of the file held) is
 * UploadCloudRequest.CHUNK_NOT_FOUND.
 */
@ParamNames(names = {"api", "v1", "cloud", "upload", "info"})
@LogConfig(logLevel = Level.D, logTag = "GetCloudAttachmentInfo")
public class GetCloudAttachmentInfo extends GetServerRequest<GetCloudAttachmentInfo.Params, GetCloudAttachmentInfo.AttachmentInfo> {

    public GetCloudAttachmentInfo(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AttachmentInfo onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply without a body object fails with JSONException, which becomes a
            // PostExecuteException below.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // A missing id gives null and a missing uploaded gives 0; for example, a body
            // {"uploaded": 4096} yields an AttachmentInfo of (null, 4096).
            String id = body.optString("id", null);
            return new AttachmentInfo(id, body.optLong("uploaded"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // Matched against the body string only, so a bad request with any other body keeps
                // the inherited status.
                if ("not_found".equals(response.optString("body"))) {
                    return new UploadCloudRequest.CHUNK_NOT_FOUND<>();
                }
                return super.onBadRequest(response);
            }
        };
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.GET, name = "hash")
        private final String hash;
        @Param(method = HttpMethod.GET, name = "id")
        private final String cloudFileId;

        public Params(MailboxContext account, String hash, String cloudFileId) {
            super(MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
            this.hash = hash;
            this.cloudFileId = cloudFileId;
        }
    }

    public static class AttachmentInfo {
        /**
         * Null when the server gave no id.
         */
        private final String cloudFileId;
        /**
         * Bytes the cloud reports as held; 0 when the reply omits the value.
         */
        private final long uploadedSize;

        public AttachmentInfo(String cloudFileId, long uploadedSize) {
            this.cloudFileId = cloudFileId;
            this.uploadedSize = uploadedSize;
        }

        public String getCloudFileId() {
            return cloudFileId;
        }

        public long getUploadedSize() {
            return uploadedSize;
        }
    }
}
