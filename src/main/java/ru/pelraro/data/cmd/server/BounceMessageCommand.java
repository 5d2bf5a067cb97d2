/*
 * Sends a bounce request through the send-message pipeline and reads the server reply as a JSON
 * array whose third element decides the outcome. If that element is an object, the ordinary
 * send-message delegate handles the reply. If it is an array, its first status record maps to
 * success, a simple error or a general error.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.ApiStatus;

@ParamNames(names = {"cgi-bin", "bouncemsg"})
public class BounceMessageCommand extends SendMessageRequest {

    public BounceMessageCommand(Context context, SendMailParameters params) {
        super(context, params);
    }

    @Override
    protected ApiStatus<SendMailParameters, MailCommandResult>.StatusDelegate createDelegate() {
        return new SendMessageDelegate() {

            @Override
            public CommandStatus<?> onResponseOk(HttpResponse response) {
                try {
                    JSONArray responseJson = new JSONArray(response.getBodyAsString());
                    // get(2) throws JSONException when the array has fewer than three elements,
                    // and the catch below turns that into an ERROR status.
                    Object message = responseJson.get(2);
                    if (message instanceof JSONObject) {
                        return super.onResponseOk(response);
                    } else if (message instanceof JSONArray) {
                        // Only the first status record is read. For example, a third element of
                        // [{"status":"SEND"}] yields OK with a result built from the response.
                        JSONObject resultJson = responseJson.getJSONArray(2).getJSONObject(0);
                        String status = resultJson.getString("status");
                        if ("SEND".equals(status)) {
                            return new CommandStatus.OK<>(BounceMessageCommand.this.buildResult(response));
                        } else if (resultJson.getString("status").contains("Invalid address")) {
                            return new CommandStatus.SIMPLE_ERROR<>(resultJson.getString("status"));
                        } else {
                            // Any other status keeps the whole record as JSON text in the error.
                            return new CommandStatus.ERROR<>(resultJson.toString());
                        }
                    } else {
                        return new CommandStatus.ERROR<>("Unknown response " + response.getBodyAsString());
                    }
                } catch (NetworkCommand.PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                } catch (JSONException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
        };
    }

    // Returns a new delegate on each call, so responses are read by the bounce-specific parsing
    // above.
    @Override
    protected ResponseDelegate getCustomDelegate() {
        return createDelegate();
    }
}
