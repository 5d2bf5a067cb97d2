/*
 * Sends the confirmation of the current phone number during a phone change. It reuses the request
 * setup of DeleteAccountCommand but authorizes with TORNADO_MPOP and declares its own ParamNames.
 * Its response processor adds one special case: a 403 whose JSON "body" field equals "user"
 * becomes an account-not-found error with a localized message, and every other response falls
 * through to the default handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;

@ParamNames(names = {"api", "v1", "user", "mobile", "phone", "change", "confirm-current"})
public class ChangePhoneConfirmCommand extends DeleteAccountCommand {

    public ChangePhoneConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory commandFactory,
                                                           NetworkCommand.ResponseDelegate request) {
        return new ServerResponseProcessor(response, request) {

            @Override
            public CommandStatus<?> processHttpError(int status) {
                try {
                    // Only a 403 is parsed, so other statuses go straight to the default handling.
                    if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                        JSONObject responseJson = new JSONObject(getResponse().getBodyAsString());
                        // getString throws JSONException when "body" is absent or the response
                        // isn't JSON. That lands in the catch and falls back to the default
                        // handling.
                        if (responseJson.getString("body").equals("user")) {
                            return createErrorStatus("account not found", R.string.change_phone_user_not_found);
                        }
                    }
                } catch (JSONException e) {
                    // falls back to the default handling below
                    e.printStackTrace();
                }

                return super.processHttpError(status);
            }
        };
    }

}
