/*
 * Posts a message to the cgi-bin/sentmsg endpoint with legacy MPOP authorization, using
 * SendMailParameters as the request parameters. The nested SendMessageDelegate reads the third
 * element of the JSON array reply to choose the result. A security image request becomes NO_AUTH,
 * a non-empty error text becomes SIMPLE_ERROR, and anything else becomes OK with an empty
 * MailCommandResult. A progress handler forwards upload progress to the receiver by request id.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailServerCommand;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerApiMarker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"cgi-bin", "sentmsg"})
@ServerApiMarker
@LogConfig(logLevel = Level.I, logTag = "SendMessage")
public class SendMessageRequest extends PostServerRequest {

    private final static Log log = Log.getLog(SendMessageRequest.class);

    public SendMessageRequest(Context context, SendMailParameters parameters) {
        super(context, parameters);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }

    protected ApiStatus<SendMailParameters, MailCommandResult>.StatusDelegate createDelegate(){
        return new SendMessageDelegate();
    }

    @Override
    protected Object onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return buildResult(response);
    }

    // Always returns an empty result; subclasses can override it to read the response. The
    // delegate calls it as well, so an override affects the OK status too.
    protected MailCommandResult buildResult(HttpResponse response) throws PostExecuteException {
        return new MailCommandResult();
    }

    @NonNull
    @Override
    protected MailServerCommand.ProgressHandler createProgressListener(Context context) {
        // Each progress callback passes only the request id to the receiver.
        return new MailServerCommand.ProgressHandler(context) {
            @Override
            public void onProgress(long requestId) {
                getReceiver().setProgress(requestId);
            }
        };
    }

    class SendMessageDelegate extends ApiStatus<SendMailParameters, MailCommandResult>.StatusDelegate {

        @Override
        public CommandStatus<?> onResponseOk(HttpResponse response2) {
            try {
                JSONObject jsonSecurityImage = new JSONArray(response2.getBodyAsString()).getJSONObject(2);
                // The security image check takes priority. Example: {"ShowSecurityImage": 1,
                // "Error": "x"} gives NO_AUTH, while {"ShowSecurityImage": 0, "Error": "x"} gives
                // SIMPLE_ERROR with "x".
                if (jsonSecurityImage.has("ShowSecurityImage") &&
                        jsonSecurityImage.getInt("ShowSecurityImage") != 0) {
                    return new NetworkCommandStatus.NO_AUTH<>(SendMessageRequest.this.getNoAuthInfo());
                } else if (jsonSecurityImage.has("Error") &&
                        !TextUtils.isEmpty(jsonSecurityImage.getString("Error"))) {
                    return new CommandStatus.SIMPLE_ERROR<>(jsonSecurityImage.getString("Error"));
                }
                // A missing or empty Error field and a zero or missing ShowSecurityImage both lead
                // here.
                return new CommandStatus.OK<>(SendMessageRequest.this.buildResult(response2));
            } catch (PostExecuteException e) {
                return new CommandStatus.ERROR<>(e);
            } catch (JSONException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }
    }
}
