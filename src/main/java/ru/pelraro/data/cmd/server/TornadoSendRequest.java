/*
 * Multipart POST that sends a message and turns the server's reply into a command status.
 * getResponseProcessor inspects HTTP 200 replies whose body carries an error status. For status
 * 400 it builds a recipient or send-date message, and for 500 it consults the delegate from
 * getCustomDelegate, which recognises internal_error when the params carry a block quote. Upload
 * progress is forwarded to the receiver.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.MailServerCommand;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.UploadRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

@ParamNames(names = {"api",
        "v1",
        "messages",
        "send"})
@UploadRequest
@LogConfig(logLevel = Level.D, logTag = "TornadoSendRequest")
public class TornadoSendRequest extends PostServerRequest {

    @Override
    @NonNull
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return buildPostExecuteResult(response);
    }

    // Hook for subclasses; this version ignores the response and returns an empty
    // MailCommandResult.
    @NonNull
    protected MailCommandResult buildPostExecuteResult(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    private static final Log log = Log.getLog(TornadoSendRequest.class);

    public TornadoSendRequest(Context context, TornadoSendParams params) {
        super(context, params);
    }

    TornadoSendRequest(Context context, TornadoSendParams params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommand<TornadoSendParams, MailCommandResult>.ResponseDelegate getCustomDelegate() {
        // Anonymous delegate that special-cases a single server error and otherwise keeps
        // TornadoStatusDelegate's bad-request handling.
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                try {
                    return handleInternalError(response);
                } catch (JSONException e) {
                    // A JSONException, for example when the reply has no "body" key, falls back to
                    // the default bad-request status.
                    return super.onBadRequest(response);
                }
            }

            private CommandStatus<?> handleInternalError(JSONObject response) throws JSONException {
                if ("internal_error".equals(response.getString("body"))) {
                    // An internal_error becomes FAILED_BACKEND_QUOTE only when the send params
                    // hold a block quote; without one, the same error takes the default path
                    // below.
                    if (((TornadoSendParams) TornadoSendRequest.this.getParams()).getBlockQuote() != null) {
                        return MailCommandStatus.SimpleErrorStatusFactory.FAILED_BACKEND_QUOTE.getStatus(response);
                    }
                }
                return super.onBadRequest(response);
            }
        };
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(final NetworkCommand.HttpResponse response, CommandFactory factory, NetworkCommand.ResponseDelegate delegate) {
        ServerResponseProcessor responseProcessor = new ServerResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                // Only HTTP 200 replies are inspected here, because the real status travels inside
                // the body. Every other HTTP code goes straight to super.process.
                if (getResponse().getStatusCode() == 200) {
                    try {
                        int responseStatus = Integer.parseInt(getDelegate().getResponseStatus(getResponse().getBodyAsString()));
                        if (responseStatus == 400) {
                            JSONObject resObj = new JSONObject(getResponse().getBodyAsString());
                            if (resObj.has("body")) {
                                JSONArray arrayError = null;
                                JSONObject body = resObj.getJSONObject("body");
                                // Precedence is to, then cc, then bcc. Only the first of these
                                // keys present is examined, even if several hold errors.
                                if (body.has("correspondents.to")) {
                                    arrayError = body.getJSONArray("correspondents.to");
                                } else if (body.has("correspondents.cc")) {
                                    arrayError = body.getJSONArray("correspondents.cc");
                                } else if (body.has("correspondents.bcc")) {
                                    arrayError = body.getJSONArray("correspondents.bcc");
                                }
                                if (arrayError != null) {
                                    // Returns on the first entry marked invalid, so the user sees
                                    // one bad address. Valid entries are skipped.
                                    for (int i = 0; i < arrayError.length(); i++) {
                                        JSONObject errorObj = arrayError.getJSONObject(i);
                                        if (errorObj.has("error") && errorObj.has("value")
                                                && errorObj.getString("error").equals("invalid")) {
                                            String address = errorObj.getString("value");
                                            // When the parser finds tokens, the message shows the
                                            // first token's address instead of the raw value.
                                            AddressToken[] tokens = AddressParser.parse(address);
                                            if (tokens.length > 0) {
                                                address = tokens[0].getAddress();
                                            }
                                            return new CommandStatus.SIMPLE_ERROR<Object>(TornadoSendRequest.this.getContext().getString(R.string.invalid_recipient, address));
                                        }
                                    }
                                } else if (body.has("send_date")) {
                                    JSONObject errorObj = body.getJSONObject("send_date");
                                    if (errorObj.has("error") && errorObj.has("value")
                                            && errorObj.getString("error").equals("invalid")) {
                                        return MailCommandStatus.SimpleErrorStatusFactory.INVALID_SEND_DATE.getStatus(TornadoSendRequest.this.getContext().getString(R.string.send_date_error));
                                    }
                                }
                            }
                            // Any 400 that no branch above matched, including a reply without
                            // "body", gets the generic wrong_email message.
                            return new CommandStatus.SIMPLE_ERROR<Object>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                        } else if (responseStatus == 500) {
                            // A 500 goes through the delegate's onBadRequest, so an internal_error
                            // with a block quote can still surface as FAILED_BACKEND_QUOTE.
                            return handleBadRequest();
                        } else if (responseStatus != 403 && responseStatus > 400 && responseStatus < 600) {
                            return new CommandStatus.SIMPLE_ERROR<Object>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the default processing below decides
                        // the status.
                        log.e("parsing json error", e);
                    }
                }
                return super.process();
            }

            // Keeps the delegate's status only when its class is exactly
            // MailCommandStatus.FAILED_BACKEND_QUOTE; every other status, subclasses included, is
            // replaced by wrong_email.
            private CommandStatus<?> handleBadRequest() throws JSONException {
                JSONObject jsonObject = new JSONObject(getResponse().getBodyAsString());
                CommandStatus<?> status = getDelegate().onBadRequest(jsonObject);
                if (!status.getClass().equals(MailCommandStatus.FAILED_BACKEND_QUOTE.class)) {
                    return new CommandStatus.SIMPLE_ERROR<Object>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                }
                return status;
            }
        };
        return responseProcessor;
    }

    @NonNull
    @Override
    protected MailServerCommand.ProgressHandler createProgressListener(Context context) {
        // Passes each progress value from the upload to the receiver unchanged.
        return new MailServerCommand.ProgressHandler(context) {
            @Override
            public void onProgress(long progress) {
                getReceiver().setProgress(progress);
            }
        };
    }
}
