/*
 * Requests a new cloud upload session for an account and returns the ids the uploader needs. The
 * constructor builds the common email params from the mailbox context, so callers pass only the
 * account. The reply's body object is read into an UploadSession that holds the cloud file id and
 * the bundle id.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Opens a cloud upload session, the token request of CloudAttachmentsUploader: GET
 * api/v1/cloud/upload/token, answered with {"status": 200, "body": {"id": the cloud file id to
 * upload to, "bundle": the id of the bundle the uploaded files are added to}}.
 */
@ParamNames(names = {"api", "v1", "cloud", "upload", "token"})
@LogConfig(logLevel = Level.D, logTag = "MessageReceiver")
public class MessageReceiver extends GetServerRequest<ServerCommandEmailParams, MessageReceiver.UploadSession> {

    public MessageReceiver(Context context, MailboxContext account) {
        // The login and the server timestamp both come from the same MailboxContext, so the
        // request always belongs to that account.
        super(context, new ServerCommandEmailParams(MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account)));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected UploadSession onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // getString throws when id or bundle is missing, so a session is never built with an
            // absent id; the JSONException becomes a PostExecuteException below.
            return new UploadSession(body.getString("id"), body.getString("bundle"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Immutable pair of the two ids from one token reply; nothing changes them after construction.
    public static class UploadSession {
        private final String cloudFileId;
        private final String bundleId;

        public UploadSession(String cloudFileId, String bundleId) {
            this.cloudFileId = cloudFileId;
            this.bundleId = bundleId;
        }

        public String getCloudFileId() {
            return cloudFileId;
        }

        public String getBundleId() {
            return bundleId;
        }
    }
}
